package com.norvovia.ui.web

import app.live.notification.LiveRoomNotificationUtils

internal suspend fun stringActionCoroutine(zbid: String) {
    LiveRoomNotificationUtils.selectZbid(zbid)
}
