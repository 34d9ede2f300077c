/*
 * Fetches the live-item list as a suspend extension that returns a BaseResponse rather than
 * throwing, passing the caller's params through HttpParamsUtils first.
 */
package app.request

import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.liveItemsRequest(
    params: HashMap<String?, String?>
): BaseResponse<List<LiveItemBean>> = try {
    ApiClient.apiService
        .getLiveItems(
            HttpParamsUtils.getHttpParams(
                params
            )
        )
        .withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // If the job was cancelled while the call failed, this throws CancellationException instead of
    // returning an error response.
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
