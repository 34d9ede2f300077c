/*
 * Base web page that registers WebJsBridge and DownloadManagerInterface as JavaScript interfaces.
 * Subclasses such as the manage tabs inherit both, and they may override launchWxMiniProgram.
 */
package com.norvovia.ui.web

import android.webkit.WebView
import androidx.core.os.bundleOf
import app.download.DownloadManagerInterface
import app.live.notification.ShareHelper
import app.live.notification.ToastHelper
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * 应用内网页：页面通过 [WebJsBridge] 调用原生动作（小程序、打开网页、权限、分享、选直播间等）
 */
open class WebPageFragment : BaseWebViewFragment() {

    companion object {
        /** @param token 加载时以请求头 token 带上，空则不带 */
        fun newInstance(url: String, token: String? = null) = WebPageFragment().apply {
            // A null token is stored as null, so the page loads without a token header.
            arguments = bundleOf(ARG_URL to url, ARG_TOKEN to token)
        }
    }

    override fun jsInterfaces(): Map<String, Any> = mapOf(
        WebJsBridge.NAME to WebJsBridge(this),
        "DownloadManagerInterface" to DownloadManagerInterface(this)
    )

    /**
     * Null before onCreateView and after onDestroyView, because the bridge holder exists only in
     * between.
     */
    fun webView(): WebView? = getWebBridgeHolder()?.getWebViewHolder()?.getWebView()

    /**
     * 通过微信开放 SDK 拉起小程序
     * @param title 操作名，拉起失败时提示
     * @param code 请求标识，作为 transaction 交给微信，回调时据此认出本次请求
     * @return 请求是否已交给微信
     */
    open fun launchWxMiniProgram(req: WXLaunchMiniProgram.Req, title: String, code: Int): Boolean {
        req.transaction = code.toString()
        val ret = ShareHelper.sendReq(req)
        if (!ret) ToastHelper.show("${title}失败，请确认已安装微信")
        return ret
    }
}
