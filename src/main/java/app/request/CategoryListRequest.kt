/*
 * Offers two ways to load the category list. A receiver-style invoke calls ApiClient's
 * getCategoryList with no arguments. An invoke that takes the scope as a parameter sends the
 * constructor map through HttpParamsUtils to HomeManager.api. Both rethrow cancellation and turn
 * other exceptions into error responses.
 */
package app.request

import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.JdtCategoryBean
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @description 分类列表
 *
 * The params map is converted on every invoke, not once at construction.
 */
class CategoryListRequest(private val params: HashMap<String, String> = hashMapOf()) {
    /**
     * Without this rename, both overloads would compile to the same JVM signature,
     * invoke(CoroutineScope, Continuation), and clash.
     */
    @JvmName("invokeJdt")
    suspend operator fun CoroutineScope.invoke(): BaseResponse<List<JdtCategoryBean>?> {
        return try {
            val apiService = ApiClient.apiService
            val response = apiService.getCategoryList()
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }

    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<CategoryBean>> {
        // Cancellation is passed on; any other failure becomes an error response.
        return try {
            HomeManager.api.categoryList(HttpParamsUtils.getHttpParams(params)).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Checks the scope that was passed in, so a failure in a cancelled scope is rethrown
            // as cancellation rather than reported.
            scope.ensureActive()
            e.toRequestErrorResponse<List<CategoryBean>>()
        }
    }
}
