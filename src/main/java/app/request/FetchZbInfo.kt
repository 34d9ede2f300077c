/*
 * Fetches info for one zbId through MineManager.api as a BaseResponse of MemberLevelBean, sending
 * type 1 alongside the id on every call.
 */
package app.request

import model.MemberLevelBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

suspend fun fetchZbInfo(zbId: String): BaseResponse<MemberLevelBean> =
    coroutineScope {
        try {
            MineManager.api.getZbInfo(HttpParamsUtils.getHttpParams(
                hashMapOf<String, String?>().apply {
                    put("zbId", zbId)
                    // Fixed value, so callers cannot choose another type through this function.
                    put("type", "1")
                }
            )).withFailureMessage()
        } catch (e: CancellationException) {
            // Kept separate from the Exception catch, which would otherwise also match
            // cancellation.
            throw e
        } catch (e: Exception) {
            // Any other failure is turned into an error response unless the scope was cancelled
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
