package com.vellevik.lib_base.bean

/**
 * 登录账号（登录、cookie 接口返回）
 */
data class CookieBean(
    val id: String? = null,
    val token: String? = null,
    val vzid: String? = null,
    val shopId: String? = null,
    val isLive: Boolean = false,
    val isDemo: Boolean = false
)
