/*
 * Fetches the video category list over HTTP. The URL comes from the caller's host or, when that is
 * null, the default domain. Errors other than cancellation come back as an error response.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.CategoryBean
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 视频类型列表（HTTP）。
 *
 * 错误处理约束同上（不抛异常给调用方）。
 */
internal suspend fun CoroutineScope.loadVideoTypeList(
    baseUrl: String?,
    params: HashMap<String, String>,
): BaseResponse<List<CategoryBean>> {
    return try {
        val homeApi = HomeManager.api
        // A null baseUrl uses DoMainHostUtils.getDoMain(), and the path segment is then appended,
        // so callers supply only the host.
        val urlStr = (baseUrl ?: DoMainHostUtils.getDoMain()).trimEnd(*charArrayOf()) + "/liveajax/GetMiniVideoTypeList"
        val httpParams = HttpParamsUtils.getHttpParams(params)
        homeApi.getMiniVideoTypeList(urlStr, httpParams).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A failure that happens after the scope's job was cancelled surfaces as a
        // CancellationException here, not as an error response.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
