package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import app.request.HomeManager
import com.norvovia.bean.CategoryBean
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * The params map is converted on every invoke, not once at construction.
 */
class CategoryListRequest(private val params: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<CategoryBean>> {
        // Cancellation is passed on; any other failure becomes an error response.
        return try {
            HomeManager.apiService().categoryList(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Once the scope is cancelled, this rethrows as cancellation rather than handing an
            // error response to a caller that has gone.
            scope.ensureActive()
            e.toRequestErrorResponse<List<CategoryBean>>()
        }
    }

}
