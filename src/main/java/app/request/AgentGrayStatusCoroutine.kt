/*
 * Asks MineManager.api for the agent-center gray status of a zbId, sending the raw map
 * without HttpParamsUtils, and turns failures into a BaseResponse.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.AgentCenterGrayStatusBean
import app.request.MineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.agentGrayStatus(zbId: String): BaseResponse<AgentCenterGrayStatusBean> = try {
    val params = hashMapOf("zbId" to zbId)
    MineManager.api.getAgentGrayStatus(params).withFailureMessage()
} catch (e: CancellationException) {
    // Cancellation is rethrown so the coroutine stops instead of yielding an error response.
    throw e
} catch (e: Exception) {
    ensureActive()
    e.toRequestErrorResponse()
}
