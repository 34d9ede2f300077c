package com.vellevik.lib_base.bean

/**
 * 店铺（商城）开关配置
 */
data class ShopSwitchBean(
    val isOpen: Boolean = false,
    val id: String? = null,
    val name: String? = null,
    val logoImg: String? = null,
    var mallUrl: String? = null
)
