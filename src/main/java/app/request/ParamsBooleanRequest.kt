/*
 * Sends the caller's params to the paramsBoolean endpoint and returns a BaseResponse<Boolean>.
 * request() is a CoroutineScope extension, and the map is fixed at construction and reused on
 * every call.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ParamsBooleanRequest(private val params: HashMap<String, String>) {

    // Cancellation is rethrown; any other failure becomes an error response while the scope is still active.
    suspend fun CoroutineScope.request(): BaseResponse<Boolean> =
        try {
            ApiClient.apiService
                .paramsBoolean(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Throws if the scope was cancelled while the call failed, so a cancelled caller gets
            // no error response.
            ensureActive()
            e.toRequestErrorResponse()
        }
}
