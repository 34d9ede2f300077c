/*
 * Exposes native actions to page JavaScript once WebPageFragment registers it under NAME. Each
 * method checks its string arguments before launching, and malformed input is logged and dropped.
 * The remaining work goes to a top-level suspending function of this package. Actions that need an
 * Activity do nothing when the fragment has none.
 */
package com.norvovia.ui.web

import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import app.live.notification.GsonHelper
import app.live.notification.LogUtils
import com.google.gson.JsonParseException
import com.norvovia.bean.H5ShareImage2WeChatBean
import com.norvovia.bean.H5ShareUrl2WeChatBean
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

/**
 * 网页页面的原生动作，页面 JS 以 `window.[NAME].方法名(...)` 调用。
 *
 * WebView 在自己的线程调用这些方法：每个方法解析参数后，在页面的 lifecycleScope（主线程）里执行动作，
 * 页面销毁时一并取消。
 */
class WebJsBridge(private val fragment: WebPageFragment) {

    companion object {
        const val NAME = "WebJsBridge"
        private const val TAG = "WebJsBridge ==>"
    }

    /**
     * lifecycleScope belongs to the fragment, not to its view, so an action can still run after
     * onDestroyView while the fragment itself lives.
     */
    private fun launch(action: suspend () -> Unit) {
        fragment.lifecycleScope.launch { action() }
    }

    /** 拉起微信小程序，json：{"username","path","miniprogramType","orderId"} */
    @JavascriptInterface
    fun launchMiniProgram(json: String?) {
        launch { launchMiniProgramCoroutine(json, fragment) }
    }

    /** 在网页页面打开 url（带 uid，以登录 token 加载） */
    @JavascriptInterface
    fun openWebUrl(url: String?) {
        // activity is read inside the coroutine when it runs on the main thread, not at the moment
        // JS makes the call.
        launch { fragment.activity?.let { openWebUrlCoroutine(url, it) } }
    }

    /** 在网页页面打开 url（带 uid，以用户 id 加载） */
    @JavascriptInterface
    fun openWebUrlWithUser(url: String?) {
        launch { fragment.activity?.let { openWebUrlWithUserCoroutine(url, it) } }
    }

    /**
     * 申请系统权限，结果（true/false）回调页面函数 callbackName
     * @param permissions JSON 数组，如 ["android.permission.CAMERA"]
     * @param title 申请期间展示的说明
     */
    @JavascriptInterface
    fun requestPermissions(permissions: String?, title: String?, callbackName: String?) {
        val list = try {
            // An empty or non-array string throws JSONException, so the request is logged and
            // dropped and callbackName is never called.
            JSONArray(permissions.orEmpty()).let { array -> List(array.length()) { array.getString(it) } }
        } catch (e: JSONException) {
            LogUtils.d(TAG, "requestPermissions 参数格式错误: $permissions")
            return
        }
        launch { fragment.activity?.let { permissionRequestCoroutine(it, list, title.orEmpty(), callbackName, fragment) } }
    }

    /** 分享图片到微信，image 为 base64（可带 data:image/...;base64, 前缀） */
    @JavascriptInterface
    fun shareBitmap(image: String?) {
        val bitmap = try {
            // Only the text after the first "base64," is decoded, and input without that marker is
            // decoded whole. Invalid Base64 throws IllegalArgumentException.
            val bytes = Base64.decode(image.orEmpty().substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
        // decodeByteArray returns null for bytes that are not a supported image, so this check
        // covers both ways decoding can fail.
        if (bitmap == null) {
            LogUtils.d(TAG, "shareBitmap 图片无法解码")
            return
        }
        launch { shareBitmapCoroutine(bitmap) }
    }

    /** 分享网络图片到微信，json 见 [H5ShareImage2WeChatBean] */
    @JavascriptInterface
    fun shareImage(json: String?) {
        val bean = parse(json, H5ShareImage2WeChatBean::class.java) ?: return
        launch { shareImageCoroutine(bean) }
    }

    /** 分享网页链接到微信，json 见 [H5ShareUrl2WeChatBean] */
    @JavascriptInterface
    fun shareUrl(json: String?) {
        val bean = parse(json, H5ShareUrl2WeChatBean::class.java) ?: return
        launch { shareUrlCoroutine(bean) }
    }

    /** 选中直播间 */
    @JavascriptInterface
    fun selectZbid(zbid: String) {
        launch { selectZbidCoroutine(zbid) }
    }

    /** 设置页面标志位（"1" 为 true），见 [BaseWebViewFragment.boolFlow] */
    @JavascriptInterface
    fun emitFlag(flag: String) {
        launch { flowEmitCoroutine(fragment, flag) }
    }

    /** 提示跳转拉卡拉支付宝小程序支付 */
    @JavascriptInterface
    fun alipayMiniProgramToast() {
        launch { alipayMiniProgramToastCoroutine() }
    }

    /** 提示支付宝未安装 */
    @JavascriptInterface
    fun alipayNotInstalled() {
        launch { alipayNotInstalledCoroutine() }
    }

    /** 重试时提示支付宝未安装 */
    @JavascriptInterface
    fun alipayNotInstalledRetry() {
        launch { alipayNotInstalledRetryCoroutine() }
    }

    /**
     * Null or empty json makes Gson return null, which callers treat as a silent no-op; malformed
     * json throws JsonParseException and is logged.
     */
    private fun <T> parse(json: String?, type: Class<T>): T? = try {
        GsonHelper.getGson().fromJson(json, type)
    } catch (e: JsonParseException) {
        LogUtils.d(TAG, "参数格式错误: $json")
        null
    }
}
