package com.vellevik.lib_base.bean

/**
 * 底栏开关配置
 */
data class BottomNaviGaSettingBean(
    val openDecoration: Boolean = false,
    val isNative: Int = 0,
    val personalCenterIsNative: Int = 0,
    val shopSwitch: ShopSwitchBean? = null
)
