/*
 * Fetches the in-use template: the map goes through HttpParamsUtils.getHttpParams into
 * HomeManager.api.getInuseTemplate, and the response goes through withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.request.HomeManager

class InuseTemplateRequest(private val map: HashMap<String, String>) {
    // Cancellation is rethrown; any other failure becomes an error response.
    suspend fun CoroutineScope.execute(): BaseResponse<InuseTemplateBean> = try {
        HomeManager.api.getInuseTemplate(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
