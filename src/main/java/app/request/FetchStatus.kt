/*
 * Asks the API for a Boolean status with no parameters; the object holds no state, so one instance
 * can be invoked repeatedly.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class FetchStatus {
    /**
     * The scope argument serves only the cancellation check in the failure path.
     */
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<Boolean> = try {
        withFailureMessage(ApiClient.apiService.getStatus())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // other failures become an error response while the scope is still active
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
