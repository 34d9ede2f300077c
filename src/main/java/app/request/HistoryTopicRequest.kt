/*
 * Two history topic requests, one returning a single bean and one a list; both pass their
 * parameters through HttpParamsUtils before calling the API service.
 */
package app.request

import app.request.ApiClient
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.historyTopicRequest(map:HashMap<String, String>): BaseResponse<HistoryTopicBean> {
    return try {
        ApiClient.apiService.getHistoryTopic(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}

/**
 * Both overloads take a HashMap and so erase to the same JVM signature; the distinct JVM name
 * avoids that clash, while Kotlin callers pick an overload by the map's nullable type arguments.
 */
@JvmName("historyTopicListRequest")
suspend fun CoroutineScope.historyTopicRequest(
    params: HashMap<String?, String?>
): BaseResponse<List<HistoryTopicBean>> = try {
    ApiClient.apiService.getHistoryTopics(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
