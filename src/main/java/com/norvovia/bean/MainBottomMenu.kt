package com.norvovia.bean

import androidx.fragment.app.Fragment

/**
 * 首页底部菜单项：服务端配置的 [RemoteMainBottomMenu]，或装修开启时的本地菜单 [LocalMainBottomMenu]。
 * 每项持有自己的页面，首次 [currentFragment] 时创建，之后一直复用。
 */
sealed class MainBottomMenu {

    /** 本菜单的页面；不参与 equals，也不写进菜单缓存（transient） */
    @Transient
    var mFragment: Fragment? = null

    /** 已创建的页面，还没创建时为 null */
    val fragment: Fragment? get() = mFragment

    /** 本菜单的页面，第一次调用时创建 */
    fun currentFragment(): Fragment? = mFragment ?: createFragment()?.also { mFragment = it }

    protected abstract fun createFragment(): Fragment?
}
