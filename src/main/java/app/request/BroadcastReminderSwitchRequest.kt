/*
 * Sends the broadcast reminder switch setting to the API service and returns its response, or an
 * error response built from a caught non-cancellation exception.
 */
package app.request

import app.request.ApiClient
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.BroadcastReminderSwitchBean
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.broadcastReminderSwitchRequest(map:HashMap<String, String>): BaseResponse<BroadcastReminderSwitchBean> {
    return try {
        // The caller's map goes straight to the service, without passing through HttpParamsUtils
        // as the history topic and string requests do.
        ApiClient.apiService.setBroadcastReminderSwitch(map).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
