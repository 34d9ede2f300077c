/*
 * Builds FlutterFragments that attach to an engine already stored in FlutterEngineCache under the
 * given id.
 */
package com.norvovia.flutter.navigation

import io.flutter.embedding.android.FlutterFragment

object FlutterFragmentFactory {

    /** 运行在已缓存引擎 [engineId] 上的 FlutterFragment */
    fun createCached(engineId: String): FlutterFragment = FlutterFragment.withCachedEngine(engineId).build()
}
