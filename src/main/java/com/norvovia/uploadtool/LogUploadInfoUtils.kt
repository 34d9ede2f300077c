/*
 * Each call fires one analytics event on a fresh IO coroutine that no lifecycle cancels. It first
 * asks for the sink address under key "log", then posts a form body built from the common
 * parameters, the event fields and the caller's params.
 */
package com.norvovia.uploadtool

import app.request.ApiClient.postBodyRequest
import app.request.sinkConfigRequest
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 埋点上报：先取上报地址（sinkConfigRequest），再把事件以表单 post 过去；在后台进行，失败只丢弃
 */
object LogUploadInfoUtils {

    /** 上报地址的配置 key */
    private const val SINK_KEY = "log"

    /**
     * @param type 事件类型，如 7111（跳转小程序支付）
     * @param zbid 直播间 id
     * @param time 时长（ms）
     * @param params 事件参数，"&key=value" 形式
     */
    fun uploadInfo(type: Int, zbid: String, time: Long, params: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val config = sinkConfigRequest(SINK_KEY, HttpParamsUtils.getHttpParams(emptyMap()))
            val url = config.dataBean?.url
            // A failed config call or a missing URL drops the event with no retry.
            if (!config.isSuccess || url.isNullOrEmpty()) return@launch
            // Example: type 7111 gives token, uid, type=7111, zbid and time pairs in HashMap
            // order, then params such as "&a=1" appended exactly as given.
            val body = HttpParamsUtils.getHttpParams(mapOf("type" to "$type", "zbid" to zbid, "time" to "$time"))
                .entries.joinToString("&") { "${it.key}=${it.value}" } + params
            postBodyRequest(url, body.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull()))
        }
    }
}
