/*
 * Requests a cookie for a single code. The code is put into a one-entry map and passed through
 * HttpParamsUtils before the API call, and failures other than cancellation become an error
 * BaseResponse.
 */
package app.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestCookieByCode(code: String): BaseResponse<CookieBean> = try {
    val map = HashMap<String, String>()
    map.put("code", code)
    ApiClient.apiService.getCookie(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
} catch (e: Exception) {
    // Cancellation is rethrown before any conversion so that the coroutine still stops instead of
    // reporting a request error.
    if (e is CancellationException) throw e
    ensureActive()
    e.toRequestErrorResponse()
}
