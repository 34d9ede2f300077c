/*
 * Fetches the mini video list over HTTP, from the caller's host or the default domain. Any
 * Exception other than cancellation is turned into an error response instead of being thrown.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MiniVideoBean
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 小视频列表（HTTP）。
 *
 * 请求异常时返回错误响应，不抛异常给调用方（取消除外）。
 */
internal suspend fun CoroutineScope.loadMiniVideoList(
    baseUrl: String?,
    params: HashMap<String, String>,
): BaseResponse<List<MiniVideoBean>> {
    return try {
        val homeApi = HomeManager.api
        // A null baseUrl falls back to DoMainHostUtils.getDoMain(). The fixed endpoint path is
        // then appended, so callers pass only the host part.
        val urlStr = (baseUrl ?: DoMainHostUtils.getDoMain()).trimEnd(*charArrayOf()) + "/live/GetMiniList"
        val httpParams = HttpParamsUtils.getHttpParams(params)
        homeApi.getMiniList(urlStr, httpParams).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
