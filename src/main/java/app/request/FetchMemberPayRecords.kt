/*
 * Loads one member's pay records for a zbId and userId through MineManager.api, returning a
 * BaseResponse of MineMemberPayRecordPageBean. Failures other than cancellation come back as an
 * error response rather than being thrown.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

suspend fun fetchMemberPayRecords(zbId: String, userId: String): BaseResponse<MineMemberPayRecordPageBean> =
    coroutineScope {
        try {
            MineManager.api.getMemberPayRecords(HttpParamsUtils.getHttpParams(
                hashMapOf<String, String?>().apply {
                    put("zbId", zbId)
                    put("userId", userId)
                    // Only page 1 is requested, with a page size of 999; this function never asks
                    // for a following page.
                    put("pageSize", "999")
                    put("pageIndex", "1")
                }
            )).withFailureMessage()
        } catch (e: CancellationException) {
            // Cancellation passes through untouched.
            throw e
        } catch (e: Exception) {
            // Any other failure is turned into an error response unless the scope was cancelled
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
