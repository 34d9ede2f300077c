/*
 * Uses one WebView as the fragment's whole view. onCreateView builds it with JavaScript and DOM
 * storage on and registers the subclass's jsInterfaces, onViewCreated loads the URL argument, and
 * refresh reloads or navigates later. lastLoadTime is stamped whenever a load starts here and
 * again in onPageStarted, so in-page navigation updates it too. The bridge holder and the WebView
 * exist only between onCreateView and onDestroyView, while the flag flow sits in a fragment-scoped
 * ViewModel and outlasts the view.
 */
package com.norvovia.ui.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.norvovia.viewmodel.BaseWebViewViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import refresh.RefreshableFragment
import webbridge.WebBridgeHolder

/**
 * 网页页面：加载参数 [ARG_URL] 的地址（有 [ARG_TOKEN] 时以请求头 token 带上），
 * 并把 [jsInterfaces] 注册到 WebView 上供页面 JS 调用；[refresh] 重新加载
 */
open class BaseWebViewFragment : Fragment(), RefreshableFragment {

    companion object {
        const val ARG_URL = "url"
        const val ARG_TOKEN = "token"
    }

    private var webBridgeHolder: WebBridgeHolder? = null
    private var lastLoadTime = 0L

    /**
     * 页面可调用的原生接口：JS 注册名 to 接口对象（方法带 @JavascriptInterface）。
     * 视图创建时逐个 addJavascriptInterface。
     */
    protected open fun jsInterfaces(): Map<String, Any> = emptyMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        // JavaScript must be on, or the page cannot reach the registered interfaces.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                lastLoadTime = System.currentTimeMillis()
            }
        }
        // The interfaces are added before any load, so they already exist when the first page runs
        // its scripts.
        jsInterfaces().forEach { (name, jsInterface) -> webView.addJavascriptInterface(jsInterface, name) }
        webBridgeHolder = WebBridgeHolder(webView)
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a URL argument the WebView stays blank.
        val url = arguments?.getString(ARG_URL) ?: return
        val token = arguments?.getString(ARG_TOKEN)
        lastLoadTime = System.currentTimeMillis()
        // A non-empty token goes as an HTTP header named token on this first request only.
        if (token.isNullOrEmpty()) (view as WebView).loadUrl(url) else (view as WebView).loadUrl(url, mapOf("token" to token))
    }

    override fun onDestroyView() {
        (view as? WebView)?.destroy()
        webBridgeHolder = null
        super.onDestroyView()
    }

    override fun refresh(url: String) {
        val webView = view as? WebView ?: return
        lastLoadTime = System.currentTimeMillis()
        // An empty url reloads the current page; otherwise the url is loaded without the token
        // header.
        if (url.isEmpty()) webView.reload() else webView.loadUrl(url)
    }

    /** 最近一次开始加载页面的时间（ms），未加载过为 0 */
    fun getLastLoadTime(): Long = lastLoadTime

    /** 页面标志位流（页面 JS 设置），存于页面的 [BaseWebViewViewModel] */
    fun boolFlow(): MutableSharedFlow<Boolean> = ViewModelProvider(this)[BaseWebViewViewModel::class.java].boolFlow

    /** 页面 WebView 的桥，视图未创建或已销毁时为 null */
    fun getWebBridgeHolder(): WebBridgeHolder? = webBridgeHolder
}
