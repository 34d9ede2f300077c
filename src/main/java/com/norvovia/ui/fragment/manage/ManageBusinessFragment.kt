/*
 * A web page fragment for the business tab, showing the link passed to newInstance through
 * withLink.
 */
package com.norvovia.ui.fragment.manage

import com.norvovia.ui.web.WebPageFragment

/**
 * 管理端「经营」Tab：其菜单链接的网页
 */
class ManageBusinessFragment : WebPageFragment() {
    companion object {
        fun newInstance(link: String) = ManageBusinessFragment().withLink(link)
    }
}
