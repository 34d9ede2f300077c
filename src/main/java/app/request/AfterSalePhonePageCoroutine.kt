/*
 * Requests one page of after-sale phone entries for a zbId, with optional province, city and
 * search filters. The parameters are collected into a map, passed through
 * HttpParamsUtils.getHttpAnyParams and Gson's toJson, and posted as a JSON body. Failures other than
 * cancellation come back as a BaseResponse.
 */
package app.request

import app.live.notification.GsonHelper
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.utils.HttpParamsUtils
import app.request.MineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CancellationException

suspend fun CoroutineScope.afterSalePhonePage(
    zbId: String,
    pageIndex: Int,
    pageSize: Int,
    provinceCode: String?,
    cityCode: String?,
    searchKey: String?
): BaseResponse<MineAfterSalePhonePageBean> = try {
    val param = hashMapOf<String, Any>().apply {
        this["zbId"] = zbId
        this["pageIndex"] = pageIndex
        this["pageSize"] = pageSize
        // optional filters are sent only when non-blank (and numeric for the codes)
        provinceCode?.takeIf { it.isNotBlank() }?.toLongOrNull()?.let { this["provinceCode"] = it }
        cityCode?.takeIf { it.isNotBlank() }?.toLongOrNull()?.let { this["cityCode"] = it }
        searchKey?.takeIf { it.isNotBlank() }?.let { this["searchKey"] = it }
    }
    val json = GsonHelper.getGson().toJson(HttpParamsUtils.getHttpAnyParams(param))
    val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    MineManager.api.getAfterSalePhonePage(body).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    ensureActive()
    e.toRequestErrorResponse()
}
