package com.norvovia.bean

/**
 * 订单角标数量
 */
class MineOrderBadgeBean
