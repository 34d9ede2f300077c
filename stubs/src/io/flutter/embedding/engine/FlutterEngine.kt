// Stand-in for the Flutter engine (io.flutter, not served by any registry): holds the state the
// app hands it (initial route, entrypoint arguments) but runs no Dart code.
package io.flutter.embedding.engine

import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.NavigationChannel

class FlutterEngine(context: Context) {

    val dartExecutor = DartExecutor()

    val navigationChannel = NavigationChannel()

    init {
        // as in Flutter, the engine's loader only starts on the main thread
        check(Looper.myLooper() == Looper.getMainLooper()) { "FlutterEngine must be created on the main thread" }
    }
}
