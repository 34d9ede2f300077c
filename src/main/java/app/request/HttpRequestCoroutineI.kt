/*
 * Runs the fetch call on HomeManager.api and returns its BaseResponse instead of throwing on
 * ordinary failures; call it as HttpRequestCoroutineI(params)(scope) with the caller's coroutine
 * scope.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class HttpRequestCoroutineI(private val params: HashMap<String, String>) {

    // Cancellation is rethrown; any other failure becomes an error response.
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<Any> = try {
        HomeManager.api
            .fetch(HttpParamsUtils.getHttpParams(params))
            .withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // If the scope was cancelled when the call failed, this throws CancellationException, so
        // the failure never becomes an error response.
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
