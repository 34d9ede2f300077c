/*
 * Fetches draw-centre data for one live session through MineManager.api and hands back a
 * BaseResponse of MemberLevelBean. Wrapping the call in coroutineScope lets the handlers below
 * check this coroutine's cancellation state, so failures come back as a response value instead of
 * a thrown exception.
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

suspend fun fetchLiveDrawCenter(liveId: String): BaseResponse<MemberLevelBean> =
    coroutineScope {
        try {
            MineManager.api.getLiveDrawCenter(HttpParamsUtils.getHttpParams(
                hashMapOf<String, String?>().apply {
                    put("liveId", liveId)
                    put("fromType", "drawcenter")
                }
            )).withFailureMessage()
        } catch (e: CancellationException) {
            // Caught ahead of Exception, which would otherwise also match cancellation and absorb
            // it.
            throw e
        } catch (e: Exception) {
            // Any other failure is turned into an error response unless the scope was cancelled
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
