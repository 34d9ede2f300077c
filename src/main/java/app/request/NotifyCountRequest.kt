package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.notifyCountRequest(): BaseResponse<Int> = try {
    // Called with an empty map that is not passed through HttpParamsUtils, unlike the other
    // requests.
    MineManager.api.count(emptyMap()).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // a failure is only turned into an error response while the scope is still active
    ensureActive()
    e.toRequestErrorResponse()
}
