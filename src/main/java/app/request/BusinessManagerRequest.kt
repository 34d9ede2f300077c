/*
 * Fetches business manager info. Failures other than cancellation come back as an error
 * BaseResponse rather than as an exception.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.BusinessManagerInfoBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

suspend fun CoroutineScope.requestBusinessManager(): BaseResponse<BusinessManagerInfoBean> = try {
    ApiClient.apiService.getBusinessManagerInfo().withFailureMessage()
} catch (e: Exception) {
    if (e is CancellationException) throw e
    // Throws here if the scope was cancelled while the call was failing, so a cancelled caller
    // never receives an error response.
    ensureActive()
    e.toRequestErrorResponse()
}
