/*
 * Checks a zbid with the server by building a two-entry map from the constructor value and a fixed
 * terminal value. It returns the Boolean response, or an error response when an exception other
 * than cancellation occurs.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ZbidCheckRequest(private val zbid: String) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<Boolean?> {
        return try {
            val apiService = ApiClient.apiService
            // The zbid is sent as given, with no check for an empty or blank value.
            val map = mapOf("zbid" to zbid, "terminal" to "1")
            val response = apiService.checkZbid(map)
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
