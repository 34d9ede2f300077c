/*
 * Sets JPush tags from the current user id and the first stored live-room id.
 */
package com.norvovia.utils

import app.AppContext
import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import cn.jpush.android.api.JPushInterface
import java.util.concurrent.atomic.AtomicInteger

/**
 * 极光推送：按当前账号和选中的直播间设置推送标签
 */
object JPushNotificationUtils {

    /**
     * Gives each setTags call a new sequence number for its JPush request.
     */
    private val sequence = AtomicInteger()

    /** 推送标签：用户 id 与选中的直播间 zbid（为空的不加） */
    fun setTags() {
        // Example: user id 12 with no stored zbid yields only uid_12, and with both ids empty the
        // tag set is empty.
        val tags = setOf(
            "uid_" to AccountManager.getUserId(),
            "zbid_" to LiveRoomNotificationUtils.readFirstZbid().orEmpty()
        ).filter { it.second.isNotEmpty() }.map { it.first + it.second }.toSet()
        JPushInterface.setTags(AppContext.getContext(), sequence.incrementAndGet(), tags)
    }
}
