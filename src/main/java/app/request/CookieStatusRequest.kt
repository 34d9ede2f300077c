/*
 * Calls the cookie status endpoint the same way, with parameters passed through getHttpParams.
 * Failures gain a message, and exceptions become an error response.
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

class CookieStatusRequest(private val params: HashMap<String, String>) {

    suspend fun request(scope: CoroutineScope): BaseResponse<CookieBean> = try {
        ApiClient.apiService.cookieStatus(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        // Throws if the caller's scope is cancelled, so an exception caused by cancellation is not
        // reported as a request error.
        scope.ensureActive()
        throwable.toRequestErrorResponse()
    }
}
