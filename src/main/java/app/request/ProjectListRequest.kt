/*
 * Loads the project list by sending the constructor map to getProjectList. The response goes
 * through withFailureMessage, and any failure other than cancellation is converted with
 * toRequestErrorResponse.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtProjectListBean
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @description 工程列表
 */
class ProjectListRequest(private val map: HashMap<String, String>) {
    suspend operator fun CoroutineScope.invoke(): BaseResponse<JdtProjectListBean?> {
        return try {
            val apiService = ApiClient.apiService
            val response = apiService.getProjectList(map)
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            // The catch of Exception would otherwise swallow a cancellation that surfaces as
            // another exception type; this rethrows it when the scope's job is no longer active.
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
