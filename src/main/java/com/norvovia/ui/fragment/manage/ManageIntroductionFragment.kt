/*
 * Introduction tab that loads its menu link as a web page, sending the login token.
 */
package com.norvovia.ui.fragment.manage

import com.norvovia.ui.web.WebPageFragment

/**
 * 管理端「介绍」Tab：其菜单链接的网页
 */
class ManageIntroductionFragment : WebPageFragment() {
    companion object {
        fun newInstance(link: String) = ManageIntroductionFragment().withLink(link)
    }
}
