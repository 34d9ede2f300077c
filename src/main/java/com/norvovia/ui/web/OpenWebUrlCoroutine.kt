package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity

import app.live.notification.AccountManager

import com.norvovia.utils.IntentUtils

internal suspend fun openWebUrlCoroutine(url: String?, activity: FragmentActivity) {
    val append = url?.let { if (it.contains("?")) "&uid=${AccountManager.uid()}" else "?uid=${AccountManager.uid()}" }
    IntentUtils.startAgentActivity(activity, "$url$append", AccountManager.token())
}
