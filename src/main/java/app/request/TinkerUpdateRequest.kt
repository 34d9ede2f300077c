/*
 * Asks the server for a Tinker update for this app, identified by package name, a fixed
 * baseVersion string and the current user id. Errors other than cancellation are returned as an
 * error BaseResponse.
 */
package app.request

import app.AppContext
import app.live.notification.AccountManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.TinkerUpdateInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestTinkerUpdate(): BaseResponse<TinkerUpdateInfo> = try {
    // Unlike the cookie and new-user requests, this map goes to the API directly, without
    // HttpParamsUtils.
    val map = mutableMapOf(
        "packageName" to AppContext.getContext().packageName,
        "baseVersion" to "26.09.15.103828",
        "userId" to AccountManager.getUserId()
    )
    val result = ApiClient.apiService.getTinkerUpdate(map)
    result.withFailureMessage()
} catch (e: Exception) {
    if (e is CancellationException) throw e
    ensureActive()
    e.toRequestErrorResponse()
}
