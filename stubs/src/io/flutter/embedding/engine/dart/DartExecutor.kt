// Stand-in for the Flutter engine (io.flutter, not served by any registry): starting the Dart
// entrypoint only keeps its arguments, as there is no Dart VM here.
package io.flutter.embedding.engine.dart

class DartExecutor {

    /** The arguments the entrypoint was started with; null until started. */
    var dartEntrypointArgs: List<String>? = null
        private set

    /** Starts [dartEntrypoint] once; a second start is ignored, as in Flutter. */
    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint, dartEntrypointArgs: List<String>?) {
        if (this.dartEntrypointArgs != null) return
        this.dartEntrypointArgs = dartEntrypointArgs.orEmpty()
    }

    class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint("flutter_assets", "main")
        }
    }
}
