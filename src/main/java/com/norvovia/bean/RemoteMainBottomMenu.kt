/*
 * Represents a server-configured bottom-menu item, together with the companion helpers that
 * prepare a server list for display: filterMenu first, then checkConfigLink on its result. The
 * copies that filterMenu makes start without a page, because data-class copy() carries only
 * constructor properties and mFragment lives in the superclass. createFragment, reached through
 * MainBottomMenu.currentFragment, picks the page from type and passes link into link-driven pages.
 */
package com.norvovia.bean

import androidx.fragment.app.Fragment
import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.navigation.FlutterFragmentFactory
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.manage.ManageBusinessFragment
import com.norvovia.ui.fragment.manage.ManageHomeFragment
import com.norvovia.ui.fragment.manage.ManageIntroductionFragment
import com.norvovia.ui.fragment.manage.ManageMeFragment
import com.norvovia.ui.fragment.manage.ManageWorkbenchFragment
import com.norvovia.ui.web.WebPageFragment
import com.talnomex.shop.wh.childgrowth.ui.ChildGrowthEntryFragment
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * 服务端配置的底部菜单；[type] 决定页面（见 [createFragment]），[link] 为网页菜单的地址
 */
data class RemoteMainBottomMenu(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    var link: String? = null,
    val defaultImg: String? = null,
    val focusImg: String? = null,
    val version: Long = 0
) : MainBottomMenu() {

    /**
     * 菜单类型 → 页面。"1" 商城首页、"2" 个人中心、"27" Flutter 分类列表来自服务端配置；
     * 101-107（管理端各页、短剧、成长记录）是本应用为这些页面选定的类型值，服务端配置这些菜单时使用。
     * 其他类型都是 [link] 的网页。
     */
    override fun createFragment(): Fragment = when (type) {
        // A null type matches no branch and falls to the web page, and any null link reaches a
        // page as an empty string.
        TYPE_HOME -> NativeHomeFragment()
        TYPE_MINE -> NativeMineFragment()
        // The Flutter page is built on an engine preloaded for the first stored zbid; when no zbid
        // is stored, an empty string is passed.
        TYPE_FLUTTER_SORT_LIST -> FlutterFragmentFactory.createCached(
            FlutterEngineManager.preloadSortListHome(LiveRoomNotificationUtils.readFirstZbid().orEmpty())
        )
        "101" -> ManageHomeFragment.newInstance(link.orEmpty())
        "102" -> ManageWorkbenchFragment.newInstance(link.orEmpty())
        "103" -> ManageBusinessFragment.newInstance(link.orEmpty())
        "104" -> ManageIntroductionFragment.newInstance(link.orEmpty())
        "105" -> ManageMeFragment.newInstance(link.orEmpty())
        "106" -> HomeShortVideoFragment()
        "107" -> ChildGrowthEntryFragment()
        else -> WebPageFragment.newInstance(link.orEmpty(), AccountManager.getLoginToken())
    }

    companion object {
        /**
         * These codes are matched against the server's type string in createFragment and are also
         * members of NATIVE_TYPES, so menus of these types survive filterMenu without a link.
         */
        const val TYPE_HOME = "1"
        const val TYPE_MINE = "2"
        const val TYPE_FLUTTER_SORT_LIST = "27"

        /** 有原生页面的类型；其余类型是网页，没有地址的不显示 */
        private val NATIVE_TYPES = setOf(TYPE_HOME, TYPE_MINE, TYPE_FLUTTER_SORT_LIST, "106", "107")

        /**
         * 能显示的菜单（原生页面的类型，或有地址的网页菜单）的副本，[checkConfigLink] 改副本的地址，
         * 不改 MenuDataSource 里服务端原样的菜单；[menus] 为 null 时返回 null
         */
        fun filterMenu(menus: List<RemoteMainBottomMenu>?): List<RemoteMainBottomMenu>? =
            menus?.filter { it.type in NATIVE_TYPES || !it.link.isNullOrBlank() }?.map { it.copy() }

        /** 相对地址（不以 http:// 或 https:// 开头）补上服务端地址 [domain] */
        fun checkConfigLink(domain: String, menus: List<RemoteMainBottomMenu>?) {
            // Rewrites each menu in place through the var link, and a null list is a no-op.
            menus?.forEach { menu ->
                val link = menu.link
                if (!link.isNullOrBlank() && !link.startsWith("http://", true) && !link.startsWith("https://", true)) {
                    // Exactly one slash joins the two parts: with domain "D/" and link "/p",
                    // trimEnd gives "D" and trimStart gives "p", so the result is "D/p", the same
                    // as for domain "D" with link "p".
                    menu.link = domain.trimEnd('/') + "/" + link.trimStart('/')
                }
            }
        }
    }
}
