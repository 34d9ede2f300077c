/*
 * Requests new-user data with caller parameters processed by HttpParamsUtils. A successful
 * response gets withFailureMessage applied, and other exceptions become an error BaseResponse.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.NewUserBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestNewUser(map: HashMap<String, String>): BaseResponse<NewUserBean> = try {
    ApiClient.apiService.getNewUser(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
} catch (e: Exception) {
    // A CancellationException is not turned into a response, so cancelling the scope still ends
    // the coroutine.
    if (e is CancellationException) throw e
    ensureActive()
    e.toRequestErrorResponse()
}
