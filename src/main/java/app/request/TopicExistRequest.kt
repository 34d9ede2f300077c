/*
 * Asks HomeManager.api.topicIsExist whether a topic exists at an endpoint built from a base URL.
 * Success and ordinary failures come back as a BaseResponse, and cancellation is rethrown.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class TopicExistRequest(
    private val url: String?,
    private val params: HashMap<String, String>,
) {
    suspend fun request(scope: CoroutineScope): BaseResponse<out Any?> {
        return try {
            // A null url falls back to DoMainHostUtils.getDoMain(), and trailing slashes are
            // trimmed so that bases host/ and host// both yield host/liveajax/TopicIsExist.
            val response = HomeManager.api
                .topicIsExist((url ?: DoMainHostUtils.getDoMain()).trimEnd('/') + "/liveajax/TopicIsExist", HttpParamsUtils.getHttpParams(params))
            response.withFailureMessage()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            scope.ensureActive()
            error.toRequestErrorResponse()
        }
    }
}
