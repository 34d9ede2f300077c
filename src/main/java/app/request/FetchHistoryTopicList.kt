/*
 * Fetches the list of history topics through the shared API client, converting the request map
 * with HttpParamsUtils.getHttpParams before the call.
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

class FetchHistoryTopicList(private val map: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<HistoryTopicBean>> = try {
        withFailureMessage(ApiClient.apiService.getHistoryTopicList(HttpParamsUtils.getHttpParams(map)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // other failures become an error response while the scope is still active
        scope.ensureActive()
        // Only reached when the scope is still active, since ensureActive throws
        // CancellationException otherwise; a scope without a Job never throws there.
        e.toRequestErrorResponse()
    }
}
