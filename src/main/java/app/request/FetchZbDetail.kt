/*
 * Fetches detail data for one zbId through MineManager.api as a BaseResponse of MemberLevelBean,
 * sending the id under the lowercase key zbid.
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

suspend fun fetchZbDetail(zbId: String): BaseResponse<MemberLevelBean> =
    coroutineScope {
        try {
            MineManager.api.getZbDetail(HttpParamsUtils.getHttpParams(
                hashMapOf<String, String?>().apply {
                    put("zbid", zbId)
                }
            )).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure is turned into an error response unless the scope was cancelled
            ensureActive()
            // Reached only while the scope is still active: ensureActive throws
            // CancellationException once the scope is cancelled, so a failure that arrives after
            // cancellation surfaces as cancellation instead.
            e.toRequestErrorResponse()
        }
    }
