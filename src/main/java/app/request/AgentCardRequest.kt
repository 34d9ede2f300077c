/*
 * Requests the agent card for an agent user within a zbId through MineManager.api and returns a
 * BaseResponse; cancellation still propagates, while other exceptions become an error response.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.agentCardRequest(
    agentUserId: String,
    zbId: String,
): BaseResponse<AgentCardResponseBean> = try {
    // Both ids go into a string map that HttpParamsUtils.getHttpParams turns into request
    // parameters; no check is made here for empty ids.
    val params = HashMap<String, String>().apply {
        put("agentUserId", agentUserId)
        put("zbId", zbId)
    }
    MineManager.api.agentCard(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // a failure is only turned into an error response while the scope is still active
    ensureActive()
    e.toRequestErrorResponse()
}
