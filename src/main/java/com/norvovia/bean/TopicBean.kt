package com.norvovia.bean

/**
 * 话题
 */
data class TopicBean(
    val id: Int? = null,
    val title: String? = null
)
