/*
 * Requests the generalize rule data and wraps the outcome in a BaseResponse, so callers receive a
 * value on success and failure alike, while cancellation still propagates.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class GeneralizeRuleRequest(private val params: HashMap<String, String>) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<GeneralizeruleBean> {
        return try {
            val api = HomeManager.api
            withFailureMessage(api.generalizeRule(HttpParamsUtils.getHttpParams(params)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // ensureActive throws CancellationException when the passed scope is already
            // cancelled, so a failure raised during cancellation ends the coroutine rather than
            // returning an error.
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
