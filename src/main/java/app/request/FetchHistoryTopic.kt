/*
 * Requests one history topic for the parameters given at construction and wraps the outcome as a
 * BaseResponse, so callers invoke the object like a function inside a coroutine.
 */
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

class FetchHistoryTopic(private val map: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<HistoryTopicBean> = try {
        withFailureMessage(ApiClient.apiService.getHistoryTopic(HttpParamsUtils.getHttpParams(map)))
    } catch (e: CancellationException) {
        // Rethrown so cancellation keeps propagating; the broader Exception catch below would
        // otherwise turn it into an ordinary error response.
        throw e
    } catch (e: Exception) {
        // other failures become an error response while the scope is still active
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
