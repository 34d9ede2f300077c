/*
 * Builds the channel-list URL from baseUrl, or from DoMainHostUtils.getDoMain() when baseUrl is
 * null, and runs one request per invoke call, returning a BaseResponse whether the call succeeds
 * or fails.
 */
package app.request

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.ChannelBean
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

class ChannelListRequest(
    private val baseUrl: String?,
    private val params: HashMap<String, String>,
) {
    suspend operator fun invoke(scope: CoroutineScope): BaseResponse<List<ChannelBean>> {
        return try {
            val api = HomeManager.api
            // trimEnd drops every trailing slash before the path is appended, so "host/" and
            // "host//" both yield "host/liveajax/GetChannelList".
            withFailureMessage(
                api.channelList(
                    url = "${(baseUrl ?: DoMainHostUtils.getDoMain()).trimEnd('/')}/liveajax/GetChannelList",
                    params = HttpParamsUtils.getHttpParams(params)
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            scope.ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
