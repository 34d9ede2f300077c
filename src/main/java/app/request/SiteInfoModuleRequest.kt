/*
 * Requests the site info module in one suspend call: parameters are built from the stored map,
 * sent through HomeManager.api, and the result passes through withFailureMessage before being
 * returned.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class SiteInfoModuleRequest(
    private val params: HashMap<String, String>
) {
    // Cancellation is rethrown; any other failure becomes an error response
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<SiteInfoModuleBean> {
        return try {
            HomeManager.api
                .requestSiteInfoModule(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        }  catch (e: CancellationException) {
            // This clause must come first, or the broader Exception catch below would absorb
            // cancellation.
            throw e
        } catch (e: Exception) {
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
