/*
 * Fetches a list of strings: the map goes through HttpParamsUtils.getHttpParams to
 * HomeManager.api.getStringList, and the response goes through withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.request.HomeManager

class StringListRequest2(private val map: HashMap<String, String>) {
    // Cancellation is rethrown; any other failure becomes an error response.
    suspend fun CoroutineScope.execute(): BaseResponse<List<String>> = try {
        HomeManager.api.getStringList(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Throws CancellationException when the receiver scope is no longer active, so a failure
        // during cancellation propagates instead of becoming an error response.
        ensureActive()
        e.toRequestErrorResponse()
    }
}
