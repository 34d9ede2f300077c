/*
 * Requests a topic by id and returns a BaseResponse with an untyped body; exceptions other than
 * cancellation become an error response.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlin.collections.mapOf

// The second parameter of the API call is left at its default value.
suspend fun CoroutineScope.topicRequest(topicId: String): BaseResponse<Any> = try {
    ApiClient.apiService.requestTopic(mapOf("topicId" to topicId)).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // This check runs before the error response is built, so a cancelled job throws rather than
    // returning a result.
    coroutineContext.ensureActive()
    e.toRequestErrorResponse()
}
