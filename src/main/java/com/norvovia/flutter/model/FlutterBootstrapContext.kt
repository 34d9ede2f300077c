/*
 * Bundles the startup settings handed to the Flutter side and flattens them through toMap into
 * nested plain maps; flavorConfig and cookieBean convert via their own toMap, and roomInfo via
 * Gson.
 */
package com.norvovia.flutter.model

import app.live.notification.GsonHelper
import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.ShopSwitchBean

data class FlutterBootstrapContext(
    val schemaVersion: Int,
    val appName: String,
    val source: String,
    val locale: String,
    val themeColor: String,
    val authState: String,
    val apiBaseUrl: String,
    val route: String,
    val useDemoData: Boolean,
    val commonHeaders: Map<String, String>,
    val flavorConfig: FlutterFlavorConfig,
    val cookieBean: FlutterCookieBean?,
    val roomInfo: ShopSwitchBean? = null
) {
    /**
     * A null cookieBean or roomInfo gives a null value under its key rather than dropping the key,
     * so the map always carries the same thirteen keys.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "schemaVersion" to schemaVersion,
            "appName" to appName,
            "source" to source,
            "locale" to locale,
            "themeColor" to themeColor,
            "authState" to authState,
            "apiBaseUrl" to apiBaseUrl,
            "route" to route,
            "useDemoData" to useDemoData,
            "commonHeaders" to commonHeaders,
            "flavorConfig" to flavorConfig.toMap(),
            "cookieBean" to cookieBean?.toMap(),
            // Round-trips roomInfo through JSON to turn it into a plain map.
            "roomInfo" to roomInfo?.let {
                // The anonymous TypeToken subclass keeps the generic Map type at runtime, so Gson
                // builds a map instead of a concrete class.
                GsonHelper.getGson().fromJson<Map<String, Any?>>(GsonHelper.getGson().toJson(it), object : TypeToken<Map<String, Any?>>() {}.type)
            }
        )
    }

    companion object {
        /**
         * schemaVersion is not filled from this constant inside the class; callers pass it
         * explicitly.
         */
        const val CURRENT_SCHEMA_VERSION = 2
    }
}
