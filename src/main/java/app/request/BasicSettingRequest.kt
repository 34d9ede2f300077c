/*
 * Fetches basic app settings from the API service; cancellation is rethrown, and other exceptions
 * become an error response.
 */
package app.request

import app.request.ApiClient
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.basicSettingRequest(): BaseResponse<AppBasicSettingBean> {
    return try {
        ApiClient.apiService.getBasicSetting().withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Throws if the scope was cancelled meanwhile, so that no error result is returned for a
        // cancelled scope.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
