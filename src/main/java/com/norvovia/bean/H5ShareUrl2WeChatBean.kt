package com.norvovia.bean

/**
 * 页面要分享到微信的网页链接
 */
data class H5ShareUrl2WeChatBean(
    val url: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val thumbUrl: String? = null
)
