/*
 * The "Me" tab, which loads its menu link as a web page with the login token.
 */
package com.norvovia.ui.fragment.manage

import com.norvovia.ui.web.WebPageFragment

/**
 * 管理端「我的」Tab：其菜单链接的网页
 */
class ManageMeFragment : WebPageFragment() {
    companion object {
        fun newInstance(link: String) = ManageMeFragment().withLink(link)
    }
}
