/*
 * Parses a JSON payload from the web page and checks it. It then stores the order id in
 * WebViewConfig and asks the fragment to launch a WeChat mini program. Bad JSON or incomplete
 * fields stop early with a toast, and nothing is launched. For logged-in users, the launch details
 * and result are uploaded afterward.
 */
package com.norvovia.ui.web

import app.live.notification.AccountManager

import app.live.notification.ToastHelper

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.norvovia.uploadtool.LogUploadInfoUtils
import com.norvovia.utils.WebViewConfig

import java.net.URLEncoder
import org.json.JSONObject

internal suspend fun launchMiniProgramCoroutine(jsonText: String?, fragment: WebPageFragment) {
    val json: JSONObject
    try {
        // A null text becomes "", which the JSONObject constructor rejects, so null ends at the
        // format-error toast.
        json = JSONObject(jsonText ?: "")
    } catch (e: Exception) {
        ToastHelper.show("无法打开微信小程序：支付信息格式错误，请刷新页面后重试")
        return
    }

    val username = json.optString("username")
    val path = json.optString("path")
    val miniprogramType = json.optInt("miniprogramType", 0)

    // The "null" check catches an explicit JSON null. A missing type defaults to 0, while a value
    // such as 3 is rejected.
    if (username.isBlank() || username == "null" || miniprogramType !in 0..2) {
        ToastHelper.show("无法打开微信小程序：小程序信息不完整或版本类型错误，请刷新页面后重试")
        return
    }

    // Stored before launching, and an absent orderId is stored as an empty string.
    WebViewConfig.orderId = json.optString("orderId")
    val launchReq = WXLaunchMiniProgram.Req()
    launchReq.userName = username
    launchReq.path = path
    launchReq.miniprogramType = miniprogramType
    launchReq.extData = ""
    val ret = fragment.launchWxMiniProgram(launchReq, "打开微信小程序", 620757000)

    if (AccountManager.isLoggedIn()) {
        try {
            // Each value is URL-encoded so that & or = inside it cannot split the query. For
            // example, path "a?b=1" becomes "a%3Fb%3D1". Any exception here is swallowed after the
            // launch has already happened.
            LogUploadInfoUtils.uploadInfo(
                7111, "0", 0L,
                "&event=jumpToMiniProgramPay" +
                        "&path=${URLEncoder.encode(path, "UTF-8")}" +
                        "&miniprogramType=$miniprogramType" +
                        "&orderId=${URLEncoder.encode(WebViewConfig.orderId, "UTF-8")}" +
                        "&username=${URLEncoder.encode(username, "UTF-8")}" +
                        "&appId=YOUR_WECHAT_APP_ID" +
                        "&ret=$ret"
            )
        } catch (e: Exception) {
            // 埋点失败不影响主流程
        }
    }
}
