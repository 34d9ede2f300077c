/*
 * Passes the given parameters through HttpParamsUtils.getHttpParams to the cookie session
 * endpoint. Failed responses and thrown exceptions both come back as a BaseResponse of CookieBean.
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

class CookieSessionRequest(private val params: HashMap<String, String>) {

    suspend fun request(scope: CoroutineScope): BaseResponse<CookieBean> = try {
        ApiClient.apiService.cookieSession(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        scope.ensureActive()
        throwable.toRequestErrorResponse()
    }
}
