/*
 * Requests the message settings by sending the constructor map unchanged to getMsgSetting and
 * wrapping the result with withFailureMessage. Cancellation propagates, and other exceptions
 * become error responses.
 */
package app.request

import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * @description 获取消息设置请求
 */
class MsgSettingRequest(private val map: HashMap<String, String>) {
    /**
     * As a member extension, this can only be called where the request instance and a
     * CoroutineScope are both receivers, for example inside with(request) within a coroutine.
     */
    suspend operator fun CoroutineScope.invoke(): BaseResponse<MsgSettingBean?> {
        return try {
            val apiService = ApiClient.apiService
            val response = apiService.getMsgSetting(map)
            response.withFailureMessage()
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Exception) {
            ensureActive()
            throwable.toRequestErrorResponse()
        }
    }
}
