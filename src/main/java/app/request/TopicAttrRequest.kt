/*
 * Looks up topic attributes by building a three-entry query map and calling the API; failures come
 * back as an error response, and cancellation passes through.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TopicAttrBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.collections.mapOf

suspend fun CoroutineScope.topicAttrRequest(
    zbId: String?,
    topicId: String,
    types: String
): BaseResponse<List<TopicAttrBean>> = try {
    ApiClient.apiService.getTopicAttrs(
        mapOf(
            "zbId" to (zbId ?: "0"),
            "topicId" to topicId,
            "types" to types
        )
    ).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
