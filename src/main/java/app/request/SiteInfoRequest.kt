/*
 * Fetches site info: invoke turns the held HashMap into request parameters with
 * HttpParamsUtils.getHttpParams, awaits HomeManager.api.requestSiteInfo and hands back the
 * response via withFailureMessage. On failures other than cancellation, callers receive a
 * BaseResponse instead of an exception.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.SiteInfoBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class SiteInfoRequest(
    private val params: HashMap<String, String>
) {
    // Cancellation is rethrown; any other failure becomes an error response
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<SiteInfoBean> {
        return try {
            HomeManager.api
                .requestSiteInfo(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        }  catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Lets a cancelled scope end the call with CancellationException.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
