package com.vellevik.lib_base.bean

/**
 * 本地直播列表中的一项
 */
data class LiveItemBean(
    val id: String? = null,
    val name: String? = null,
    val logoImg: String? = null
)
