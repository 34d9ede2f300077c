/*
 * Sets a page fragment's arguments to the link plus the login token read at call time, and
 * BaseWebViewFragment then sends that token as a header.
 */
package com.norvovia.ui.fragment.manage

import androidx.core.os.bundleOf
import app.live.notification.AccountManager
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.WebPageFragment

/** 管理端 Tab 页打开其菜单链接（带登录 token） */
internal fun <T : WebPageFragment> T.withLink(link: String): T = apply {
    arguments = bundleOf(BaseWebViewFragment.ARG_URL to link, BaseWebViewFragment.ARG_TOKEN to AccountManager.getLoginToken())
}
