/*
 * Fetches the area list from ApiClient's service inside a coroutine. The response goes through
 * withFailureMessage, and any exception other than cancellation is turned into an error response
 * by toRequestErrorResponse.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtAreaBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @description 地区列表接口
 */
class AreaListRequest {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<List<JdtAreaBean>?> {
        return try {
            val apiService = ApiClient.apiService
            val response = apiService.getAreaList()
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            // If the scope was cancelled while the call failed, this throws cancellation instead
            // of returning an error response.
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
