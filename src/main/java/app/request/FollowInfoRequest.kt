/*
 * Requests follow information using the given params, which HttpParamsUtils turns into the call's
 * parameters; the API result goes through withFailureMessage, and any other exception becomes an
 * error response.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.FollowInfoBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class FollowInfoRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<FollowInfoBean> {
        return try {
            val api = HomeManager.api
            withFailureMessage(api.followInfo(HttpParamsUtils.getHttpParams(params)))
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than converted, so a cancelled caller stops instead
            // of receiving an error response.
            throw e
        } catch (e: Exception) {
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
