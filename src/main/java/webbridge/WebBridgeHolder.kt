package webbridge

import android.webkit.WebView
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * 网页页面的桥：持有页面的 WebView，并向页面 JS 回传结果
 *
 * WebView 弱引用持有，页面销毁后 [getWebViewHolder] 拿到的 WebView 为 null。
 */
class WebBridgeHolder(webView: WebView) {

    private val webViewHolder = WebViewHolder(webView)

    fun getWebViewHolder(): WebViewHolder? = webViewHolder

    /** 以页面事件回传结果：`window.addEventListener(name, e => e.detail)` */
    fun jsCallbackSender(): JsCallbackSender? = JsCallbackSender { name, value ->
        webViewHolder.getWebView()?.evaluateJavascript(
            "javascript:window.dispatchEvent(new CustomEvent(${JSONObject.quote(name)}, {detail: ${JSONObject.quote(value)}}))",
            null
        )
    }
}

/** 页面 WebView 的弱引用 */
class WebViewHolder(webView: WebView) {

    private val webViewRef = WeakReference(webView)

    fun getWebView(): WebView? = webViewRef.get()
}

/** 把名为 name 的结果 value 交给页面 */
fun interface JsCallbackSender {
    fun send(name: String, value: String)
}
