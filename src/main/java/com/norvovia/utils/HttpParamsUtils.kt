/*
 * Builds request parameter maps. Each public method starts from the login token plus one id
 * parameter, then copies the caller's non-null entries over it.
 */
package com.norvovia.utils

import app.live.notification.AccountManager

/**
 * 请求参数：调用方给的参数（去掉 null 值）加上当前账号的公共参数，调用方的同名参数优先
 */
object HttpParamsUtils {

    /** 接口参数：token、uid（null 键也去掉） */
    fun getHttpParams(params: Map<out String?, String?>): HashMap<String, String> =
        commonParams("uid" to AccountManager.getUserId()).withParams(params)

    /** 通用部分参数：token、vzid */
    fun getGeneralParams(params: Map<String, String?>): HashMap<String, String> =
        commonParams("vzid" to AccountManager.getVzid()).withParams(params)

    fun getHttpAnyParams(params: Map<String, Any?>): HashMap<String, Any> =
        HashMap<String, Any>(commonParams("uid" to AccountManager.getUserId())).withParams(params)

    private fun commonParams(idParam: Pair<String, String>): HashMap<String, String> =
        hashMapOf("token" to AccountManager.getLoginToken(), idParam)

    /**
     * Caller entries are put after the common ones, so a caller's token or uid replaces them; for
     * example, uid mapped to null is skipped and the account uid remains.
     */
    private fun <V : Any> HashMap<String, V>.withParams(params: Map<out String?, V?>): HashMap<String, V> = apply {
        params.forEach { (key, value) -> if (key != null && value != null) put(key, value) }
    }
}
