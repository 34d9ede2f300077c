package com.norvovia.bean

/**
 * 频道卡片配置：信息行显示哪些数
 */
data class ChannelConfigBean(
    val showTopicCount: Boolean = true,
    val showViewCount: Boolean = true
)
