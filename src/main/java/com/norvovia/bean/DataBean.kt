package com.norvovia.bean

/**
 * 聚合组件数据来源：话题分类 id 和小视频分类 id，为空时沿用当前选中的
 */
data class DataBean(
    val topicTypeId: Int? = null,
    val vodTypeId: Int? = null
)
