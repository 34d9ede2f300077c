/*
 * Starts WebPageActivity with the URL and token as extras, which that activity reads to build its
 * WebPageFragment.
 */
package com.norvovia.utils

import android.app.Activity
import android.content.Intent
import com.norvovia.ui.web.WebPageActivity

/**
 * 页面跳转
 */
object IntentUtils {

    /** 打开网页页面 [WebPageActivity]，token 在加载时以请求头带上 */
    fun startAgentActivity(activity: Activity, url: String, token: String) {
        activity.startActivity(
            Intent(activity, WebPageActivity::class.java)
                .putExtra(WebPageActivity.EXTRA_URL, url)
                .putExtra(WebPageActivity.EXTRA_TOKEN, token)
        )
    }
}
