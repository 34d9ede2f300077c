/*
 * Fetches a member list through fetchMembers and returns a BaseResponse of MemberInfoBean items;
 * the params go to the API as given, without HttpParamsUtils.getHttpParams.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MemberInfoBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class MemberListRequest(private val params: Map<String, String>) {

    // Cancellation is rethrown; any other failure becomes an error response.
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<MemberInfoBean>> = try {
        HomeManager.api
            .fetchMembers(params)
            .withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // When the scope is already cancelled, this throws CancellationException instead of
        // returning an error response.
        scope.ensureActive()
        e.toRequestErrorResponse()
    }
}
