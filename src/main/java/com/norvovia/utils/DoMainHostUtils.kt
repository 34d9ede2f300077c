/*
 * Reads and stores the server domain in SharedPrefsHelper under KEY_DOMAIN. setDoMain strips
 * trailing slashes, so "host//" is saved as "host" and callers can append paths.
 */
package com.norvovia.utils

import app.AppContext
import app.live.notification.SharedPrefsHelper
import com.norvovia.R

/**
 * 服务端地址：保存在本地设置中，未设置时取 R.string.default_domain
 */
object DoMainHostUtils {

    private const val KEY_DOMAIN = "KEY_DOMAIN"

    fun getDoMain(): String =
        SharedPrefsHelper.getString(KEY_DOMAIN, AppContext.getContext().getString(R.string.default_domain))

    fun setDoMain(domain: String) {
        SharedPrefsHelper.putString(KEY_DOMAIN, domain.trimEnd('/'))
    }
}
