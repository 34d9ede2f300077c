package com.norvovia.bean

/**
 * 直播间信息
 */
data class LiveRoomInfoBean(
    val id: String? = null,
    val generalizeShopId: String? = null
)
