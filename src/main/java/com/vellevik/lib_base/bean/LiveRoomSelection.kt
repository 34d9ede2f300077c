/*
 * Immutable selection; select returns a new one with the given id and the revision plus one.
 */
package com.vellevik.lib_base.bean

/**
 * 直播间选中状态：每次选择 revision 加一
 */
data class LiveRoomSelection(
    val liveId: String?,
    val revision: Long = 0
) {
    fun select(zbid: String?): LiveRoomSelection = LiveRoomSelection(zbid, revision + 1)
}
