/*
 * Fetches a list of strings with the given params, using the same catch-and-convert pattern as the
 * other requests here; unlike the channel list request, it takes no base URL.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class StringListRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<String>> {
        return try {
            val api = HomeManager.api
            withFailureMessage(api.stringList(HttpParamsUtils.getHttpParams(params)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the scope passed to invoke is checked, which need not be the coroutine running
            // this call.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
