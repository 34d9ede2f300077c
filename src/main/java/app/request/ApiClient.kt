/*
 * Wraps the calls of a lazily created ApiService in suspend extension functions that run in a
 * CoroutineScope. Each function builds its request from a URL and body, a JSON string or a
 * parameter map, then awaits the service call and passes the result through withFailureMessage.
 * Every function follows the same error path: cancellation is rethrown, and any other exception
 * becomes a BaseResponse through toRequestErrorResponse. Callers therefore get a response object
 * for both success and failure, unless the coroutine has been cancelled.
 */
package app.request

import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.utils.HttpParamsUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 封装ApiService接口结合协程生成的请求接口对象
 */
object ApiClient {

    /**
     * Created on first access and then shared by every request function; the default lazy mode is
     * synchronized, so concurrent first calls still build a single instance.
     */
    val apiService: ApiService by lazy {
        NetWorkHttpManager.create(ApiService::class.java)
    }

    /**
     * postBody 请求
     * @param url String
     * @param body RequestBody
     */
    suspend fun CoroutineScope.postBodyRequest(
        url: String,
        body: RequestBody
    ): BaseResponse<String?> {
        return try {
            val result = apiService.postBody(url, body)
            //判断接口是否通过 判断是否通过了服务器设定的参数验证 
            result.withFailureMessage()
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; catching it in the generic branch
            // below would turn a cancelled request into an ordinary error response.
            throw e
        } catch (e: Exception) {
            // If the scope's job is no longer active, this throws CancellationException instead of
            // returning an error response for a request nobody is waiting on.
            ensureActive()
            e.toRequestErrorResponse()
        }

    }

    /**
     * postJson 请求 消息设置
     * @param json String
     */
    suspend fun CoroutineScope.postJsonMsgSettingRequest(
        json: String
    ): BaseResponse<MsgSettingBean?> {

        return try {
            // The JSON text is sent unchanged as a UTF-8 JSON body, and it is not validated here.
            val body =
                json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val result = apiService.postJsonMsgSetting(body)
            //判断接口是否通过 判断是否通过了服务器设定的参数验证 
            result.withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }

    }

    /**
     * postGeneral 请求  通用部分参数设置
     * @param psParams HashMap<String, String>
     */
    suspend fun CoroutineScope.generalParamsRequest(
        psParams: HashMap<String, String>
    ): BaseResponse<MsgSettingBean?> {

        return try {
            // The caller's map goes through getGeneralParams, while the two functions below use
            // getHttpParams.
            val params = HttpParamsUtils.getGeneralParams(psParams)
            val result = apiService.postGeneralParams(params)
            //判断接口是否通过 判断是否通过了服务器设定的参数验证 
            result.withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    /**
     * post request 在已有的接口的数据模型的基础上对接口进行请求
     * @param psParams HashMap<String, String>
     */
    suspend fun CoroutineScope.httpParamsRequest(
        psParams: HashMap<String, String>
    ): BaseResponse<Any?> {
        return try {
            val params = HttpParamsUtils.getHttpParams(psParams)
            val result = apiService.postHttpParams(params)
            //判断接口是否通过 判断是否通过了服务器设定的参数验证 
            result.withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }

    }

    /**
     * post request 在已有的接口的数据模型的基础上对接口进行请求
     * @param psParams HashMap<String, String>
     */
    suspend fun CoroutineScope.httpParamsStringRequest(
        psParams: HashMap<String, String>
    ): BaseResponse<String?> {
        return try {
            val params = HttpParamsUtils.getHttpParams(psParams)
            // Builds the same parameters as httpParamsRequest, but calls the endpoint whose
            // response data is typed as String.
            val result = apiService.postHttpParamsString(params)
            result.withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
}
