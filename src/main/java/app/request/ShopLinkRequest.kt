/*
 * Fetches the shop link data with a getShopLink call that takes no parameters. It returns the
 * response through withFailureMessage or, on an exception other than cancellation, an error
 * response from toRequestErrorResponse.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtShopLinkBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @Description 商城跳转
 */
class ShopLinkRequest {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<JdtShopLinkBean?> {
        return try {
            val apiService = ApiClient.apiService
            val response = apiService.getShopLink()
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
