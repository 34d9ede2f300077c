package com.norvovia.bean

/**
 * 服务端配置的底部菜单
 */
data class RemoteMainBottomMenu(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val link: String? = null,
    val defaultImg: String? = null,
    val focusImg: String? = null,
    val version: Long = 0
)
