/*
 * Fetches store settings through HomeManager.api.storeSetting, passing the params map through
 * HttpParamsUtils.getHttpParams first, and returns the result with withFailureMessage applied.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.StoreSettingBean
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class StoreSettingRequest(private val params: HashMap<String, String>) {


    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<StoreSettingBean> {
        // Cancellation is passed on; any other failure becomes an error response.
        return try {
            HomeManager.api.storeSetting(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // If the scope was cancelled while the call failed with some other exception, this
            // throws instead of returning an error response to a cancelled caller.
            scope.ensureActive()
            e.toRequestErrorResponse<StoreSettingBean>()
        }
    }

}
