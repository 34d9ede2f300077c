/*
 * Loads the live business data for one zbId through MineManager.api and returns a BaseResponse in
 * which any failure except cancellation is an error response.
 */
package app.request

import b4.LiveBusinessData
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.liveZbIdRequest(zbId: String): BaseResponse<LiveBusinessData> =
    try {
        val param = HttpParamsUtils.getHttpParams(
            HashMap<String, String>().apply {
                // The id is sent under the key "zbid", all lowercase.
                put("zbid", zbId)
            }
        )
        MineManager.api.zbId(param).withFailureMessage()
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled caller stops rather than receiving an error response.
        throw e
    } catch (e: Exception) {
        // a failure is only turned into an error response while the scope is still active
        ensureActive()
        e.toRequestErrorResponse()
    }
