package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.JdtCategoryBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @description 分类列表
 */
class CategoryListRequest {
    /**
     * Failures come back as an error response rather than thrown; only cancellation escapes.
     */
    suspend operator fun CoroutineScope.invoke(): BaseResponse<List<JdtCategoryBean>?> {
        return try {
            val apiService = ApiClient.apiService()
            val response = apiService.getCategoryList()
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            // A non-cancellation failure after the scope was cancelled still ends in cancellation.
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
