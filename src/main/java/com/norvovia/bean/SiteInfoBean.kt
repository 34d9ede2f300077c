package com.norvovia.bean

/**
 * 站点信息
 */
data class SiteInfoBean(
    val themeColor: String? = null
)
