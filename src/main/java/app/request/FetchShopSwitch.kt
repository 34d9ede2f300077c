/*
 * Calls the shop switch endpoint with parameters built by HttpParamsUtils.getGeneralParams rather
 * than getHttpParams, and reports the result as a BaseResponse of ShopSwitchBean.
 */
package app.request

import com.vellevik.lib_base.bean.ShopSwitchBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/** 商城切换 */
class FetchShopSwitch(private val map: HashMap<String, String>) {

    /**
     * A failed call yields an error response instead of throwing, so callers must check the
     * response; cancellation still escapes as an exception.
     */
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<ShopSwitchBean> = try {
        withFailureMessage(ApiClient.apiService.getShopSwitch(HttpParamsUtils.getGeneralParams(map)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // other failures become an error response while the scope is still active
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
