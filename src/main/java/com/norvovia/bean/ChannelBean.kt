package com.norvovia.bean

/**
 * 频道
 */
data class ChannelBean(
    val name: String? = null,
    val logo: String? = null,
    val id: Int? = null,
    /** 频道展示名，为空时显示 name */
    val nameValue: String? = null,
    val topicCount: Int = 0,
    val viewCount: Int = 0,
    /** 频道页地址 */
    val link: String? = null
) {
    /** 展示名，未设置（空白）时为 null */
    fun displayName(): String? = nameValue?.takeIf { it.isNotBlank() }
}
