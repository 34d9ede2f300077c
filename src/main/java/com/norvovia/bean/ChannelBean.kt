package com.norvovia.bean

/**
 * 频道
 */
data class ChannelBean(
    val name: String? = null,
    val logo: String? = null
)
