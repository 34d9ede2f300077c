// Stand-in for the Flutter engine (io.flutter, not served by any registry): the process-wide
// cache of engines by id.
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {

    private val engines = HashMap<String, FlutterEngine>()

    fun contains(engineId: String): Boolean = engines.containsKey(engineId)

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    fun put(engineId: String, engine: FlutterEngine?) {
        if (engine != null) engines[engineId] = engine else engines.remove(engineId)
    }

    fun clear() = engines.clear()

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = instance
    }
}
