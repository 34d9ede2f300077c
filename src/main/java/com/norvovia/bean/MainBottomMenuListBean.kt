package com.norvovia.bean

/**
 * 底部菜单列表
 */
data class MainBottomMenuListBean(
    val menus: List<RemoteMainBottomMenu>? = null
)
