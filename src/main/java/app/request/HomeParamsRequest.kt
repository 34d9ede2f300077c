/*
 * Loads home data from HomeManager.api with parameters from HttpParamsUtils.getHttpParams and
 * returns a BaseResponse: a finished reply passes through withFailureMessage, and any other
 * Exception becomes an error response.
 */
package app.request

import model.HomeData
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class HomeParamsRequest(private val params: HashMap<String, String>) {
    suspend fun request(scope: CoroutineScope): BaseResponse<out HomeData> {
        return try {
            val response = HomeManager.api
                .fetchHomeData(HttpParamsUtils.getHttpParams(params))
            response.withFailureMessage()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            scope.ensureActive()
            error.toRequestErrorResponse()
        }
    }
}
