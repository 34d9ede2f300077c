/*
 * Shares images and web pages to a WeChat chat through the WeChat open SDK. The API object is
 * created lazily from the app id string and registered once. Each share builds a WXMediaMessage,
 * optionally with a square thumbnail of THUMB_SIZE pixels. It then goes through send, which shows
 * a toast when the SDK refuses the request. Images are fetched with Glide on the IO dispatcher. A
 * failed fetch shows a toast, then either skips the share or sends it without a thumbnail.
 */
package app.live.notification

import android.graphics.Bitmap
import app.AppContext
import com.bumptech.glide.Glide
import com.norvovia.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通过微信开放 SDK 分享到微信会话（应用 id 为 R.string.wechat_app_id）
 */
object ShareHelper {

    private const val THUMB_SIZE = 150

    /**
     * Lazy, so AppContext is set before first use; registerApp runs before any request is sent.
     */
    private val api: IWXAPI by lazy {
        val context = AppContext.getContext()
        val appId = context.getString(R.string.wechat_app_id)
        WXAPIFactory.createWXAPI(context, appId, true).apply { registerApp(appId) }
    }

    /** 把请求交给微信；微信未安装（或签名不符）时为 false */
    fun sendReq(req: BaseReq): Boolean = api.sendReq(req)

    /** 分享图片 */
    fun shareBitmap(bitmap: Bitmap) {
        val message = WXMediaMessage(WXImageObject(bitmap))
        // createScaledBitmap forces a 150 by 150 thumbnail, so non-square images are stretched.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true))
        send(message, "img")
    }

    /** 下载网络图片后分享 */
    suspend fun shareImage(imageUrl: String?) {
        // A null bitmap means the load failed and was already reported with a toast, so nothing is
        // shared.
        shareBitmap(loadBitmap(imageUrl) ?: return)
    }

    /** 分享网页链接，thumbUrl 为缩略图地址（可空） */
    suspend fun shareUrl(url: String?, title: String?, desc: String?, thumbUrl: String?) {
        val message = WXMediaMessage(WXWebpageObject(url))
        message.title = title
        message.description = desc
        // A blank thumbUrl skips loading, and the page is shared without a thumbnail.
        if (!thumbUrl.isNullOrBlank()) {
            loadBitmap(thumbUrl)?.let { message.setThumbImage(Bitmap.createScaledBitmap(it, THUMB_SIZE, THUMB_SIZE, true)) }
        }
        send(message, "webpage")
    }

    private fun send(message: WXMediaMessage, type: String) {
        val req = SendMessageToWX.Req()
        // The transaction is the type prefix plus the current millisecond time, giving each
        // request its own id.
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        // WXSceneSession sends to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession
        if (!sendReq(req)) ToastHelper.show("分享失败，请确认已安装微信")
    }

    /** 图片加载失败时提示并返回 null */
    private suspend fun loadBitmap(url: String?): Bitmap? = withContext(Dispatchers.IO) {
        try {
            // submit().get() blocks until Glide finishes, which is why this runs on IO; any load
            // error thrown by get is handled below.
            Glide.with(AppContext.getContext()).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            LogUtils.d("ShareHelper", "load $url: ${e.message}")
            ToastHelper.show("图片加载失败")
            null
        }
    }
}
