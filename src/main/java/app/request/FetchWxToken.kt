/*
 * Requests a WxTokenBean, handing the constructor map to the API service as is, without converting
 * it through HttpParamsUtils first.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.WxTokenBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Accepts any read-only Map, unlike the HashMap that the history and shop requests take.
 */
class FetchWxToken(private val map: Map<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<WxTokenBean> = try {
        withFailureMessage(ApiClient.apiService.getWxToken(map))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // other failures become an error response while the scope is still active
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
