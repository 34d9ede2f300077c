/*
 * Calls the general endpoint with parameters processed by getHttpParams and returns a CookieBean
 * response. Exceptions are turned into an error response rather than thrown.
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

class GeneralRequest(private val params: HashMap<String, String>) {

    suspend fun request(scope: CoroutineScope): BaseResponse<CookieBean> = try {
        ApiClient.apiService.general(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
    } catch (cancellation: CancellationException) {
        // Rethrown so that the broad Exception catch below cannot swallow coroutine cancellation.
        throw cancellation
    } catch (throwable: Exception) {
        scope.ensureActive()
        throwable.toRequestErrorResponse()
    }
}
