/*
 * Copies the six login fields of a CookieBean into a data class that converts to a string-keyed
 * map for JSON.
 */
package com.norvovia.flutter.model

import com.vellevik.lib_base.bean.CookieBean

/**
 * 交给 Flutter 端的登录账号（与 [CookieBean] 同字段）
 */
data class FlutterCookieBean(
    val id: String?,
    val token: String?,
    val vzid: String?,
    val shopId: String?,
    val isLive: Boolean,
    val isDemo: Boolean
) {
    constructor(bean: CookieBean) : this(bean.id, bean.token, bean.vzid, bean.shopId, bean.isLive, bean.isDemo)

    /**
     * Map keys equal the property names, and a null id or token stays in the map as a null entry.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id,
        "token" to token,
        "vzid" to vzid,
        "shopId" to shopId,
        "isLive" to isLive,
        "isDemo" to isDemo
    )
}
