package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.historyTopicRequest(
    params: HashMap<String?, String?>
): BaseResponse<List<HistoryTopicBean>> = try {
    ApiClient.apiService.getHistoryTopics(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    // Rethrowing keeps structured cancellation working for the calling scope.
    throw e
} catch (e: Exception) {
    // Other exceptions become error responses only while the scope is still active.
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
