package com.norvovia.bean

/**
 * 积分基础信息
 */
data class IntegralBasicBean(
    val title: String? = null
)
