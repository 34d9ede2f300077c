/*
 * Fetches the points mall list: the map goes through HttpParamsUtils.getHttpParams to
 * HomeManager.api.getPointsMallList, and the list response goes through withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.PointsMallBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.request.HomeManager

class PointsMallRequest(private val map: HashMap<String, String>) {
    // Cancellation is rethrown; any other failure becomes an error response.
    suspend fun CoroutineScope.execute(): BaseResponse<List<PointsMallBean>> = try {
        HomeManager.api.getPointsMallList(HttpParamsUtils.getHttpParams(map)).withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }
}
