// Stand-in for the Flutter engine (io.flutter, not served by any registry): keeps the route the
// Dart side would open first.
package io.flutter.embedding.engine.systemchannels

class NavigationChannel {

    var initialRoute: String? = null
        private set

    fun setInitialRoute(initialRoute: String) {
        this.initialRoute = initialRoute
    }
}
