/*
 * Fetches the private-domain traffic setting from HomeManager.api using parameters from
 * HttpParamsUtils.getHttpParams. It returns a BaseResponse whose bean may be null.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class TrafficSettingRequest(private val params: HashMap<String, String>) {
    suspend fun request(scope: CoroutineScope): BaseResponse<out PrivateDomainTrafficSettingBean?> {
        return try {
            val response = HomeManager.api
                .getPrivateDomainTrafficSetting(HttpParamsUtils.getHttpParams(params))
            response.withFailureMessage()
        } catch (error: CancellationException) {
            // Rethrowing cancellation here keeps the broad Exception catch below from turning a
            // cancelled coroutine into an error response.
            throw error
        } catch (error: Exception) {
            scope.ensureActive()
            // Any other Exception is returned as an error response instead of being thrown to the
            // caller.
            error.toRequestErrorResponse()
        }
    }
}
