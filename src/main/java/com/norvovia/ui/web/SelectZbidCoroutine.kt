/*
 * Suspending wrapper that passes the chosen live-room id to LiveRoomNotificationUtils.
 */
package com.norvovia.ui.web

import app.live.notification.LiveRoomNotificationUtils

internal suspend fun selectZbidCoroutine(zbid: String) {
    LiveRoomNotificationUtils.selectZbid(zbid)
}
