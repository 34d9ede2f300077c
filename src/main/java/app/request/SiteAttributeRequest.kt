/*
 * Loads site attribute values: each invoke converts the held parameter map with
 * HttpParamsUtils.getHttpParams, calls HomeManager.api and returns the response after
 * withFailureMessage. The map is kept by reference, so edits to it affect later calls.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class SiteAttributeRequest(
    private val params: HashMap<String, String>
) {
    // Cancellation is rethrown; any other failure becomes an error response
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<SiteAttributeValueCacheBean> {
        return try {
            HomeManager.api
                .requestSiteAttribute(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        }  catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An inactive scope throws here instead of yielding an error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
