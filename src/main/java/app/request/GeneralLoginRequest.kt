/*
 * Runs the general login call as a suspend extension on CoroutineScope, so request() must be
 * called from inside a scope; the reply passes through withFailureMessage before it is returned.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.IsNewLoginBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class GeneralLoginRequest {

    // Cancellation is rethrown; any other failure becomes an error response while the scope is still active.
    suspend fun CoroutineScope.request(): BaseResponse<IsNewLoginBean> =
        try {
            // No caller-supplied parameters are sent here, only the general params that
            // HttpParamsUtils builds from an empty map.
            ApiClient.apiService
                .generalLogin(HttpParamsUtils.getGeneralParams(hashMapOf()))
                .withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
}
