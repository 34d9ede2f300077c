package com.norvovia.bean

/**
 * 我的页菜单的跳转目标
 *
 * @param id 菜单标识（menu_ + 菜单 id）
 * @param url 打开的地址；无地址的菜单为空串，drama: 开头的为原生短剧页
 */
data class MineDestination(
    val id: String,
    val url: String
)
