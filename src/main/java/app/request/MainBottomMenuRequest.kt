/*
 * Loads the bottom menu list for zbId with terminal fixed to "1", passes its dataObj to
 * HomeManager.processMainBottomMenu, then returns the response through withFailureMessage.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MainBottomMenuListBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.request.HomeManager

class MainBottomMenuRequest(private val zbId: String) {

    // Cancellation is rethrown; any other failure becomes an error response.
    suspend fun CoroutineScope.execute(): BaseResponse<MainBottomMenuListBean> = try {
        val response = HomeManager.api.getMainBottomMenuList(
            hashMapOf(
                "zbid" to zbId,
                "terminal" to "1"
            )
        )
        // Runs before withFailureMessage, whatever the response holds; an exception thrown here is
        // caught below and returned as an error response.
        HomeManager.processMainBottomMenu(zbId, response.dataObj)
        response.withFailureMessage()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ensureActive()
        e.toRequestErrorResponse()
    }

}
