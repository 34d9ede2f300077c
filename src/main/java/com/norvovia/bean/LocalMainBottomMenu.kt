/*
 * Defines the two fixed bottom-menu items built on the device, each naming its icons and text
 * colors as resource ids. createMenuList returns a fresh Home and Mine pair, and
 * MainBottomMenu.currentFragment calls createFragment once per item to get its native page.
 */
package com.norvovia.bean

import androidx.fragment.app.Fragment
import com.norvovia.R
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment

/**
 * 本地底部菜单（直播间装修开启时显示）：图标为 drawable，文字颜色为颜色资源
 */
data class LocalMainBottomMenu(
    val menuType: LocalMenuType,
    val name: String,
    val iconNormal: Int,
    val iconSelected: Int,
    val nameColorNormal: Int,
    val nameColorSelected: Int,
    val version: Long = 0
) : MainBottomMenu() {

    enum class LocalMenuType { Home, Mine }

    /**
     * The when covers every LocalMenuType value, so a new enum value fails to compile until it is
     * mapped to a page.
     */
    override fun createFragment(): Fragment = when (menuType) {
        LocalMenuType.Home -> NativeHomeFragment()
        LocalMenuType.Mine -> NativeMineFragment()
    }

    companion object {

        /** 本地菜单：首页、我的 */
        fun createMenuList(): List<LocalMainBottomMenu> = listOf(
            LocalMainBottomMenu(
                LocalMenuType.Home, "首页", R.drawable.ic_menu_home_normal, R.drawable.ic_menu_home_selected,
                R.color.menu_name_normal, R.color.menu_name_selected
            ),
            LocalMainBottomMenu(
                LocalMenuType.Mine, "我的", R.drawable.ic_menu_mine_normal, R.drawable.ic_menu_mine_selected,
                R.color.menu_name_normal, R.color.menu_name_selected
            )
        )
    }
}
