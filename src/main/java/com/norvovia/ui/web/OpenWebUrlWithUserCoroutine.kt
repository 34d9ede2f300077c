/*
 * Opens a URL in the agent activity with uid appended the same way as openWebUrlCoroutine.
 */
package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity

import app.live.notification.AccountManager

import com.norvovia.utils.IntentUtils

internal suspend fun openWebUrlWithUserCoroutine(url: String?, activity: FragmentActivity) {
    url ?: return
    val append = if (url.contains("?")) "&uid=${AccountManager.getUserId()}" else "?uid=${AccountManager.getUserId()}"
    // Unlike openWebUrlCoroutine, the third argument here is the user id, not the login token.
    IntentUtils.startAgentActivity(activity, "$url$append", AccountManager.getUserId())
}
