/*
 * Workbench tab that loads its menu link as a web page, sending the login token.
 */
package com.norvovia.ui.fragment.manage

import com.norvovia.ui.web.WebPageFragment

/**
 * 管理端「工作台」Tab：其菜单链接的网页
 */
class ManageWorkbenchFragment : WebPageFragment() {
    companion object {
        fun newInstance(link: String) = ManageWorkbenchFragment().withLink(link)
    }
}
