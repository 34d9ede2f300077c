/*
 * Sends the second params request through HomeManager.api after HttpParamsUtils processes the raw
 * map. Cancellation is rethrown; any other Exception becomes an error response.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import data.ResponseData
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 参数接口（HTTP）。
 *
 * 参数先经 `HttpParamsUtils.getHttpParams` 处理；请求异常时返回错误响应，不抛异常给调用方（取消除外）。
 */
internal suspend fun CoroutineScope.loadSecondParams(
    params: HashMap<String, String>,
): BaseResponse<ResponseData> {
    return try {
        // Because HomeManager.api is read inside the try, a failure while obtaining it also
        // becomes an error response rather than a throw.
        val homeApi = HomeManager.api
        val httpParams = HttpParamsUtils.getHttpParams(params)
        homeApi.fetchSecondParams(httpParams).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // If the scope was cancelled while the request failed, ensureActive throws instead of
        // returning an error.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
