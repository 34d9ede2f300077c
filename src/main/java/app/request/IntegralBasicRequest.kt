/*
 * Fetches integral basic data: the caller's map goes through HttpParamsUtils.getHttpParams to
 * HomeManager.api.getIntegralBasic, and the response goes through withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.request.HomeManager

class IntegralBasicRequest(private val map: HashMap<String, String>) {

    // Cancellation is rethrown; any other failure becomes an error response.
    suspend fun CoroutineScope.execute(): BaseResponse<IntegralBasicBean> = try {
        HomeManager.api.getIntegralBasic(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // If the receiver scope was cancelled meanwhile, ensureActive throws
        // CancellationException, so the failure is not returned as an error response.
        ensureActive()
        e.toRequestErrorResponse()
    }

}
