package com.norvovia.bean

/**
 * 小视频
 */
data class MiniVideoBean(
    val id: Int? = null,
    val title: String? = null
)
