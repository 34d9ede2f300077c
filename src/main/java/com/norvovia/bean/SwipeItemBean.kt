package com.norvovia.bean

/**
 * 轮播图一项
 */
data class SwipeItemBean(
    val img: String? = null,
    val title: String? = null,
    val link: String? = null
)
