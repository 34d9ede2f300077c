/*
 * Fetches live room info once per invoke call: the stored map goes through
 * HttpParamsUtils.getHttpParams to HomeManager.api, and the reply passes through
 * withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.LiveRoomInfoBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class LiveRoomInfoRequest(
    private val params: HashMap<String, String>
) {
    // Cancellation is rethrown; any other failure becomes an error response
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<LiveRoomInfoBean> {
        return try {
            HomeManager.api
                .requestLiveRoomInfo(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        }  catch (e: CancellationException) {
            // This clause must stay above the Exception clause, since CancellationException is an
            // Exception and would otherwise become an error response.
            throw e
        } catch (e: Exception) {
            // A cancelled scope throws here rather than returning an error.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
