/*
 * Exchanges a single login token for a CookieBean response. The token is the only entry in the
 * map, and the map goes through getGeneralParams rather than the getHttpParams used by the sibling
 * requests.
 */
package app.request

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class LoginTokenRequest(private val loginToken: String) {

    suspend fun request(scope: CoroutineScope): BaseResponse<CookieBean> = try {
        // Built inside the try, so exceptions from building parameters or from the call itself
        // become an error response.
        val params = hashMapOf("loginToken" to loginToken)
        val response = ApiClient.apiService.loginToken(HttpParamsUtils.getGeneralParams(params))
        response.withFailureMessage()
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Exception) {
        scope.ensureActive()
        throwable.toRequestErrorResponse()
    }
}
