/*
 * Manage-side home tab that loads its menu link as a web page, with the login token.
 */
package com.norvovia.ui.fragment.manage

import com.norvovia.ui.web.WebPageFragment

/**
 * 管理端「首页」Tab：其菜单链接的网页
 */
class ManageHomeFragment : WebPageFragment() {
    companion object {
        fun newInstance(link: String) = ManageHomeFragment().withLink(link)
    }
}
