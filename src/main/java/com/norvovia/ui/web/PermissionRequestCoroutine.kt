/*
 * Requests system permissions on behalf of the web page. The single combined result is reported to
 * JavaScript both through the bridge's callback sender and through a direct evaluateJavascript
 * call.
 */
package com.norvovia.ui.web

import androidx.fragment.app.FragmentActivity

import permission.PermissionHelper

import app.live.notification.LogUtils

import permissionitem.PermissionItem

/** 通过 WebView JS 回调返回授权结果 */
internal fun invokeJsCallback(callbackName: String?, fragment: WebPageFragment, list: MutableList<String>, allGranted: Boolean) {
    // A null or empty callback name drops the result without logging anything.
    if (!callbackName.isNullOrEmpty()) {
        fragment.getWebBridgeHolder()?.jsCallbackSender()?.send(callbackName, "$allGranted")
        // For example, callback "onPerm" with every permission granted runs
        // "javascript:onPerm(true)".
        fragment.webView()?.evaluateJavascript("javascript:$callbackName($allGranted)", null)
        LogUtils.log("=========allGranted========$allGranted")
    }
}

/** 发起系统权限请求，结果交给 [invokeJsCallback] */
internal suspend fun permissionRequestCoroutine(
    activity: FragmentActivity,
    permissions: List<String>,
    title: String,
    callbackName: String?,
    fragment: WebPageFragment
) {
    // The JS callback runs only from onResult, not when this call returns.
    PermissionHelper.request(activity)
        .permissions(permissions)
        .item(PermissionItem(title))
        .onResult { list, allGranted ->
            invokeJsCallback(callbackName, fragment, list, allGranted)
        }
}
