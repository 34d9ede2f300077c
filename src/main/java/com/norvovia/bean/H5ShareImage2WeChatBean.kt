package com.norvovia.bean

/**
 * 页面要分享到微信的图片
 */
data class H5ShareImage2WeChatBean(val imageUrl: String? = null)
