/*
 * Process-wide holder for the current live room info; @Volatile makes a set from any thread
 * visible to later reads.
 */
package com.norvovia.utils

import com.norvovia.bean.LiveRoomInfoBean

/**
 * 当前直播间信息：由 HomeManager.requestRoomInfo 成功时更新
 */
object AppDataCenter {

    @Volatile
    private var liveRoomInfo: LiveRoomInfoBean? = null

    fun getLiveRoomInfo(): LiveRoomInfoBean? = liveRoomInfo

    fun setLiveRoomInfo(info: LiveRoomInfoBean?) {
        liveRoomInfo = info
    }
}
