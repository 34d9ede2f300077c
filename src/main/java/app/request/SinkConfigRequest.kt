/*
 * Requests the sink config info for a key and returns a BaseResponse; ordinary failures become an
 * error response, and cancellation is rethrown.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.uploadtool.SinkConfigInfoUrlBean
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.sinkConfigRequest(
    key: String,
    params: HashMap<String, String>
): BaseResponse<SinkConfigInfoUrlBean> = try {
    ApiClient.apiService.getSinkConfigInfoUrl(key, params).withFailureMessage()
} catch (e: CancellationException) {
    // This branch comes first so that cancellation is not caught by the general Exception branch
    // below.
    throw e
} catch (e: Exception) {
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
