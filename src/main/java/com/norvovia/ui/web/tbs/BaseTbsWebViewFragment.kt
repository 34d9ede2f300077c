/*
 * Variant of the web page built on the Tencent X5 WebView. JavaScript is enabled, the URL argument
 * loads once when the view is created, and the WebView is destroyed and released in onDestroyView.
 * No JavaScript interfaces, token header or page client are set.
 */
package com.norvovia.ui.web.tbs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.WebView

/**
 * 用腾讯 X5 内核（tbssdk）WebView 的网页页面，加载参数 [ARG_URL] 的地址
 */
open class BaseTbsWebViewFragment : Fragment() {

    companion object {
        const val ARG_URL = "url"
    }

    private var webView: WebView? = null
    /**
     * Set only when the initial load starts, so later navigation inside the page does not update
     * it.
     */
    private var lastLoadTime = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        webView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString(ARG_URL) ?: return
        lastLoadTime = System.currentTimeMillis()
        webView?.loadUrl(url)
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    fun getWebView(): WebView? = webView

    /** 最近一次加载页面的时间（ms），未加载过为 0 */
    fun getLastLoadTime(): Long = lastLoadTime
}
