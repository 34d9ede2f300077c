/*
 * Sends the match-link call with the caller's parameters and returns its response with a failure
 * message attached. Any exception becomes an error response unless the scope has been cancelled.
 */
package app.request

import app.live.notification.AppMatchState
import app.live.notification.ToastHelper
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.AppMatchLinkBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class AppMatchLinkRequest(private val params: HashMap<String?, String?>) {

    suspend fun request(scope: CoroutineScope): BaseResponse<AppMatchLinkBean> = try {
        val response = ApiClient.apiService.appMatchLink(params)
        // A failed match for a shared copy-text link is reported and flagged
        if (!response.isSuccess && params.containsKey("link") && params["link"].orEmpty().contains("复制文案到") && params["link"].orEmpty().contains("app打开观看")) {
            ToastHelper.show("口令失败:code = ${response.code} msg = ${response.msg}")
            AppMatchState.instance.markLinkInvalid(true)
        }
        response.withFailureMessage()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        // If the scope was cancelled, ensureActive throws here, so an abandoned request never
        // returns an error response.
        scope.ensureActive()
        throwable.toRequestErrorResponse()
    }
}
