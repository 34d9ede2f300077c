/*
 * Single-page host that places a WebPageFragment, built from the URL and token extras, into
 * android.R.id.content.
 */
package com.norvovia.ui.web

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * 承载 [WebPageFragment] 的网页页面，地址和 token 取自 Intent（IntentUtils.startAgentActivity）
 */
class WebPageActivity : FragmentActivity() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TOKEN = "token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // page instead of adding a second one.
        if (savedInstanceState == null) {
            val page = WebPageFragment.newInstance(intent.getStringExtra(EXTRA_URL).orEmpty(), intent.getStringExtra(EXTRA_TOKEN))
            supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commit()
        }
    }
}
