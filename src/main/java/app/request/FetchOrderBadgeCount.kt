/*
 * Requests the order badge count for one zbId in the current calendar year as a BaseResponse of
 * MineOrderBadgeBean. It passes a full address built from MineManager.baseUrl alongside the
 * parameter map.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.utils.HttpParamsUtils
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

suspend fun fetchOrderBadgeCount(zbId: String): BaseResponse<MineOrderBadgeBean> =
    coroutineScope {
        try {
            MineManager.api.getOrderListCount("${MineManager.baseUrl}/api/UserOrder/GetOrderListCount", HttpParamsUtils.getHttpParams(
                hashMapOf<String, String?>().apply {
                    // Read from the device's default Calendar on each call, so the year follows
                    // the device clock and time zone.
                    put("dtYear", Calendar.getInstance().get(Calendar.YEAR).toString())
                    put("zbid", zbId)
                }
            )).withFailureMessage()
        } catch (e: CancellationException) {
            // Rethrown so the Exception handler below cannot absorb cancellation.
            throw e
        } catch (e: Exception) {
            // Any other failure is turned into an error response unless the scope was cancelled
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
