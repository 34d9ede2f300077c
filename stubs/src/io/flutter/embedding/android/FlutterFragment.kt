// Stand-in for the Flutter engine (io.flutter, not served by any registry): a fragment bound to a
// cached engine; it shows no Flutter UI.
package io.flutter.embedding.android

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterFragment : Fragment() {

    /** The cached engine this fragment runs on, once attached. */
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID).orEmpty()
        flutterEngine = FlutterEngineCache.getInstance().get(engineId)
            ?: throw IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '$engineId'")
    }

    class CachedEngineFragmentBuilder(private val engineId: String) {
        fun build(): FlutterFragment = FlutterFragment().apply { arguments = bundleOf(ARG_CACHED_ENGINE_ID to engineId) }
    }

    companion object {
        const val ARG_CACHED_ENGINE_ID = "cached_engine_id"

        @JvmStatic
        fun withCachedEngine(engineId: String) = CachedEngineFragmentBuilder(engineId)
    }
}
