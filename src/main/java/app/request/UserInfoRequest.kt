/*
 * Requests native user info from HomeManager.api with parameters prepared by
 * HttpParamsUtils.getHttpParams and returns a BaseResponse whose user data may be null.
 * Cancellation propagates, and other exceptions become error responses.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class UserInfoRequest(private val params: HashMap<String, String>) {
    suspend fun request(scope: CoroutineScope): BaseResponse<out NativeUserInfoBean?> {
        return try {
            val response = HomeManager.api
                .getNativeUserInfo(HttpParamsUtils.getHttpParams(params))
            response.withFailureMessage()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // This check runs before the error is built, so a failure that coincides with
            // cancellation of the given scope ends as a cancellation.
            scope.ensureActive()
            error.toRequestErrorResponse()
        }
    }
}
