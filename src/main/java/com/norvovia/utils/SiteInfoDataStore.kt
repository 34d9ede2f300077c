/*
 * Keeps the site theme color in SharedPrefsHelper, where a stored empty string reads back as null.
 */
package com.norvovia.utils

import app.live.notification.SharedPrefsHelper

/**
 * 站点信息的本地存储：站点主题色（服务端站点信息的 themeColor）
 */
object SiteInfoDataStore {

    private const val KEY_THEME_COLOR = "KEY_SITE_THEME_COLOR"

    /** 保存的主题色，如 "#FF5A3C"；未保存时为 null */
    fun getThemeColor(): String? = SharedPrefsHelper.getString(KEY_THEME_COLOR, "").ifEmpty { null }

    fun saveThemeColor(color: String) {
        SharedPrefsHelper.putString(KEY_THEME_COLOR, color)
    }
}
