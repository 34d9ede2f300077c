package com.norvovia.flutter.bridge

import android.content.Context

/**
 * 承载 Flutter 页面的 Activity（如 HomeActivity）。
 * 引擎用它的 Application Context 创建，缓存的引擎可以比 Activity 活得久；Activity 已有此方法，无需另写。
 */
interface FlutterBridgeHost {
    fun getApplicationContext(): Context
}
