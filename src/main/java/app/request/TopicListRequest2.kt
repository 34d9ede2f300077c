/*
 * Fetches a list of topic beans from api.topicList, converting the stored params map with
 * HttpParamsUtils on each invoke, so changes made to that map between calls affect later requests.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TopicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class TopicListRequest2(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<TopicBean>> {
        return try {
            val api = HomeManager.api
            withFailureMessage(api.topicList(HttpParamsUtils.getHttpParams(params)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            scope.ensureActive()
            // Errors other than cancellation, including ones thrown while reading HomeManager.api
            // or building params, are returned through toRequestErrorResponse.
            e.toRequestErrorResponse()
        }
    }
}
