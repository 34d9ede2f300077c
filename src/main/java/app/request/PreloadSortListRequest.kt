/*
 * Preloads the Flutter sort-list home for a site id and returns its String or the thrown exception
 * as a Result.
 */
package app.request

import com.norvovia.flutter.engine.FlutterEngineManager

class PreloadSortListRequest(private val siteId: String) {
    suspend fun request(): Result<String> {
        return runCatching {
            FlutterEngineManager.preloadSortListHome(siteId)
        }
    }
}
