/*
 * Fetches the zbId info through MineManager.api after wrapping the id with
 * HttpParamsUtils.getHttpParams, and returns every failure except cancellation as a BaseResponse
 * rather than throwing it.
 */
package app.request

import b4.LiveBusinessData
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import app.request.MineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.zbIdRequest(zbId: String): BaseResponse<LiveBusinessData> = try {
    val httpParams = HttpParamsUtils.getHttpParams(hashMapOf("zbId" to zbId))
    MineManager.api.getZbIdInfo(httpParams).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Rethrows if the scope was cancelled meanwhile, so a cancelled caller gets no error response.
    ensureActive()
    e.toRequestErrorResponse()
}
