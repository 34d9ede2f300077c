/*
 * Reads and writes string and boolean values in the private preferences file app_settings, which
 * is fetched from AppContext on every call. Writes use apply, so they are saved to disk
 * asynchronously, but a read right after still returns the new value from memory.
 */
package app.live.notification

import android.content.Context
import android.content.SharedPreferences
import app.AppContext

/**
 * 应用本地键值存储
 */
object SharedPrefsHelper {

    private fun preferences(): SharedPreferences =
        AppContext.getContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String): String =
        preferences().getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) {
        preferences().edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences().getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences().edit().putBoolean(key, value).apply()
    }
}
