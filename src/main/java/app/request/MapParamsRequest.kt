/*
 * Sends the map unchanged to HomeManager.api.sendParams, without HttpParamsUtils, and wraps the
 * reply or an ordinary exception in a BaseResponse while letting cancellation propagate.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class MapParamsRequest(private val params: Map<String, String>) {
    suspend fun request(scope: CoroutineScope): BaseResponse<out Any?> {
        return try {
            val response = HomeManager.api
                .sendParams(params)
            response.withFailureMessage()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Throws if the given scope is no longer active, so a failure caused by cancellation
            // is not reported as an error.
            scope.ensureActive()
            error.toRequestErrorResponse()
        }
    }
}
