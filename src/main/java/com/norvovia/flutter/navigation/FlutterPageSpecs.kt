/*
 * Ties each Flutter page to a route string and derives that page's engine cache key from the
 * route.
 */
package com.norvovia.flutter.navigation

/**
 * 一个 Flutter 页面：启动路由；每个页面规格对应一个缓存引擎 [engineId]
 */
data class FlutterPageSpec(val route: String) {
    /**
     * For example, route "/x" gives "flutter_engine:/x"; specs with equal routes share one engine.
     */
    val engineId: String get() = "flutter_engine:$route"
}

/** 应用内的 Flutter 页面 */
object FlutterPageSpecs {

    /** 首页分类列表（商城） */
    fun homeSortList(siteId: String, userId: String, isShopOpen: Boolean) =
        FlutterPageSpec("/home/sortList?siteId=$siteId&userId=$userId&isShopOpen=$isShopOpen")
}
