/*
 * Posts a lineTypes query for a zbId as a JSON body: values are collected in a map, passed through
 * HttpParamsUtils.getHttpAnyParams, serialized with Gson and sent via MineManager.api.lineTypes,
 * with non-cancellation failures returned as an error response.
 */
package app.request

import app.live.notification.GsonHelper
import app.mine.MineMenuRegistry
import b4.LiveBusinessData
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.lineTypesRequest(
    zbId: String,
    lineTypes: List<*>,
): BaseResponse<LiveBusinessData> = try {
    val httpAnyParams = HttpParamsUtils.getHttpAnyParams(
        HashMap<String, Any>().apply {
            // A zbId equal to MineMenuRegistry.PLACEHOLDER_LIVE is sent as "0"; any other id goes
            // as given.
            put("zbId", if (zbId == MineMenuRegistry.PLACEHOLDER_LIVE) "0" else zbId)
            put("lineTypes", lineTypes)
            put("state", "3")
            put("getVer", "1")
            put("source", "0")
        }
    )

    // The resulting map is serialized to a UTF-8 JSON request body.
    val requestBody = GsonHelper.getGson().toJson(httpAnyParams)
        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    MineManager.api.lineTypes(requestBody).withFailureMessage()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // a failure is only turned into an error response while the scope is still active
    ensureActive()
    e.toRequestErrorResponse()
}
