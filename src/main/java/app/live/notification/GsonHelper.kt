/*
 * One shared Gson instance for JSON reads and writes across the app.
 */
package app.live.notification

import com.google.gson.Gson

/**
 * 全局共用的 Gson
 */
object GsonHelper {

    private val gson = Gson()

    fun getGson(): Gson = gson

    fun toJson(any: Any?): String = gson.toJson(any)
}
