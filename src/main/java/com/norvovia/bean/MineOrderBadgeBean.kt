package com.norvovia.bean

/**
 * 订单角标数量
 */
data class MineOrderBadgeBean(
    val count: Int = 0
)
