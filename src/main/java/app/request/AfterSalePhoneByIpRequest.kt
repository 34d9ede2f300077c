/*
 * Asks MineManager.api for the after-sale phone bean of one zbId and wraps the outcome in a
 * BaseResponse, so callers get an error response rather than an exception.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.afterSalePhoneByIpRequest(
    zbId: String,
): BaseResponse<MineAfterSalePhoneByIpBean> = try {
    val params = HashMap<String, String>().apply {
        put("zbId", zbId)
    }
    MineManager.api.afterSalePhoneByIp(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
} catch (e: CancellationException) {
    // Must come before the Exception branch, which would otherwise catch the cancellation and
    // swallow it.
    throw e
} catch (e: Exception) {
    // a failure is only turned into an error response while the scope is still active
    ensureActive()
    e.toRequestErrorResponse()
}
