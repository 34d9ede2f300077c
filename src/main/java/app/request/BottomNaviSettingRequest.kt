/*
 * Requests bottom navigation settings for one zbid, with the same handling as the other request
 * helpers: cancellation is rethrown and other exceptions are mapped to an error response.
 */
package app.request

import app.request.ApiClient
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.bottomNaviSettingRequest(zbid: String): BaseResponse<BottomNaviGaSettingBean> {
    return try {
        // The server receives zbid as the only entry of the request map.
        val request = mapOf(
                "zbid" to zbid
        )
        ApiClient.apiService.getBottomNaviSetting(request).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
