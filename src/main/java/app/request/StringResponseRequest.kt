/*
 * Requests a plain string response from the API service, with the parameter map prepared by
 * HttpParamsUtils first.
 */
package app.request

import app.request.ApiClient
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.stringResponseRequest(map:HashMap<String, String>): BaseResponse<String> {
    return try {
        ApiClient.apiService.getStringResponse(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // If the scope was cancelled when the call failed, this throws cancellation instead of
        // returning an error response.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
