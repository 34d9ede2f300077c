package com.norvovia.bean

/**
 * 分类
 */
data class CategoryBean(
    val id: Int? = null,
    val name: String? = null
)
