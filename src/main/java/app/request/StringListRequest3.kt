/*
 * Fetches a list of strings through HomeManager.api.requestStringList, using parameters derived
 * from the held map by HttpParamsUtils.getHttpParams; the response passes through
 * withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.utils.HttpParamsUtils
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class StringListRequest3(
    private val params: HashMap<String, String>
) {
    // Cancellation is rethrown; any other failure becomes an error response
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<String>> {
        return try {
            HomeManager.api
                .requestStringList(HttpParamsUtils.getHttpParams(params))
                .withFailureMessage()
        }  catch (e: CancellationException) {
            // This clause is placed before the Exception clause because CancellationException
            // subclasses Exception.
            throw e
        } catch (e: Exception) {
            // A failure while the scope is cancelled becomes cancellation here rather than an
            // error response.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
