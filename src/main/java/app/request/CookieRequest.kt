/*
 * Requests a cookie using caller-supplied parameters run through HttpParamsUtils. Failures other
 * than cancellation are returned as an error BaseResponse instead of being thrown.
 */
package app.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestCookie(map: HashMap<String, String>): BaseResponse<CookieBean> = try {
    ApiClient.apiService.getCookieParams(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
} catch (e: Exception) {
    if (e is CancellationException) throw e
    // Throws here if the scope is no longer active, so an error response is only built for a
    // caller that is still running.
    ensureActive()
    e.toRequestErrorResponse()
}
