/*
 * Runs network requests in coroutines, turns every outcome into a BaseResponse, and builds the
 * Retrofit services those requests call. The launchNetWorkUI extensions start work on the main
 * thread in a lifecycle or ViewModel scope. Inside that work, requestResponse moves the call to
 * Dispatchers.IO and either fills in a missing failure message or maps a thrown exception to an
 * error code and a localized string. All services share one lazily built Retrofit and
 * OkHttpClient, whose interceptor sends each request to the address DoMainHostUtils returns at
 * send time.
 */
package com.vellevik.lib_base.network

import android.net.ParseException
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import retrofit2.HttpException
import resources.getString
import com.vellevik.lib_base.R
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.live.notification.GsonHelper
import com.norvovia.utils.DoMainHostUtils
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import org.json.JSONException

fun ViewModel.launchNetWorkUI(
    requestCall: suspend CoroutineScope.() -> Unit
) {
    // The block runs on the main thread in viewModelScope, so it is cancelled when the ViewModel
    // is cleared; exceptions it throws are not caught here.
    viewModelScope.launch(Dispatchers.Main) {
        requestCall()
    }
}

fun FragmentActivity.launchNetWorkUI(
    requestCall: suspend CoroutineScope.() -> Unit
) {
    // Uses the activity's lifecycleScope, so the work is cancelled when the activity is destroyed.
    lifecycleScope.launch(Dispatchers.Main) {
        requestCall()
    }
}

fun Fragment.launchNetWorkUI(
    requestCall: suspend CoroutineScope.() -> Unit
) {
    // Uses the fragment's own lifecycleScope, not its view lifecycle, so the work lasts until the
    // fragment itself is destroyed.
    lifecycleScope.launch(Dispatchers.Main) {
        requestCall()
    }
}

/**
 *
 * Java.net.SocketTimeoutException：在 HttpURLConnection 或 HttpClient
 * 中设置了连接或读取超时（connectTimeout / readTimeout）time out message 可能是
 * 「connect timed out」(连接超时)，「read timed out」(返回数据包超时)，「Read timed out」(发送超时)类型
 * Java.io.InterruptedIOException：连接或读取超时(java通用的IO异常)
 * Java.net.ProtocolException：http协议异常
 * Java.net.ConnectException：连接异常。http请求失败。例如“连接被拒绝”
 * Java.net.SocketException：很明显还是socket连接异常 一般是在网络不稳定等环境下出现
 * Java.net.UnknownHostException：网络没有权限或从DNS获取IP失败
 * Java.io.EOFException：read时候读到最后，说明Server关闭了连接，该异常一般在SSL握手失败时候抛出。(oepnssl已关闭超时连接)
 * Java.net.SSLPeerUnverifiedException：对等方身份未经证实(服务端需要验证客户端时抛出)
 * javax.net.ssl.SSLException：SSL证书相关的异常
 */


internal fun IOException.isNetworkTimeout(): Boolean {
    // An InterruptedIOException counts as a timeout only when its message is exactly "timeout", so
    // other interruptions are kept out.
    return this is SocketTimeoutException || (this is InterruptedIOException && message == "timeout")
}

/**
 *
 * 统一请求
 * @param function 协程-落实请求数据
 * @return BaseResponse<T>网络返回数据-通用
 */
internal suspend inline fun <T> requestResponse(
    crossinline function: suspend CoroutineScope.() -> BaseResponse<T>
): BaseResponse<T> {
    // A returned response passes through withFailureMessage, and any Exception becomes an error
    // response, except cancellation, which toRequestErrorResponse rethrows.
    return withContext(Dispatchers.IO) {
        try {
            function().withFailureMessage()
        } catch (exception: Exception) {
            exception.toRequestErrorResponse()
        }
    }
}

internal fun <T> Exception.toRequestErrorResponse(
    getMessage: (Int) -> String = { messageResId ->
        getString(messageResId)
    }
): BaseResponse<T> {
    // Rethrowing keeps coroutine cancellation propagating instead of reporting it as a failed
    // request.
    if (this is CancellationException) {
        throw this
    }

    // The first matching branch wins, so subclasses come before their parents: ConnectException
    // comes before SocketException, and SocketTimeoutException, EOFException and ProtocolException
    // come before the general IOException branch. For example, a SocketTimeoutException yields
    // "1006" with the timeout string.
    val (errCode, messageResId) = when {
        // 1️⃣ 解析相关错误（优先判断，因为这些不是网络错误）
        this is JsonParseException || this is JSONException
                || this is ParseException
                || this is MalformedJsonException -> {
            "1002" to R.string.base_data_parsing_failure
        }

        // 2️⃣ 连接相关错误（具体的连接问题）
        this is java.net.ConnectException ->
            "1001" to R.string.base_network_connection_error

        // 3️⃣ 安全相关错误
        this is javax.net.ssl.SSLException ->
            "1004" to R.string.base_ssl_certificate_error

        // 4️⃣ 超时相关错误
        this is java.net.SocketTimeoutException ->
            "1006" to R.string.base_network_connection_timeout

        // 5️⃣ 主机相关错误
        this is java.net.UnknownHostException ->
            "1007" to R.string.base_network_unknown_host_error

        // 6️⃣ Socket 相关错误
        this is java.net.SocketException ->
            "1005" to R.string.base_network_socket_error

        // 7️⃣ IO 相关错误（包含多种子类型）
        this is java.io.EOFException ->
            "1003" to R.string.base_network_response_incomplete

        this is java.net.ProtocolException ->
            "1003" to R.string.base_network_protocol_error

        this is IOException -> {
            when {
                // This check comes before the InterruptedIOException branch; otherwise an
                // InterruptedIOException("timeout") would be reported as interrupted instead of
                // "1006".
                this.isNetworkTimeout() ->
                    "1006" to R.string.base_network_connection_timeout

                this is InterruptedIOException ->
                    "1003" to R.string.base_network_request_interrupted

                // A null message does not match, so that exception falls through to the generic IO
                // error.
                this.message.equals("Canceled", ignoreCase = true) ->
                    "1003" to R.string.base_network_request_canceled

                else ->
                    "1003" to R.string.base_network_io_error
            }
        }

        // errCode is the value of code() as text, e.g. 404 gives "404" rather than a 1xxx code; 502,
        // 503 and 504 are matched before 500..599 takes the rest.
        this is HttpException -> {
            val code = this.code().toString()

            val resId = when (this.code()) {
                401 -> R.string.base_http_unauthorized
                403 -> R.string.base_http_forbidden
                404, 410 -> R.string.base_http_not_found
                408 -> R.string.base_network_connection_timeout
                400, 422 -> R.string.base_http_bad_request
                409 -> R.string.base_http_conflict
                413 -> R.string.base_http_payload_too_large
                429 -> R.string.base_http_too_many_requests
                502, 503 -> R.string.base_http_unavailable
                504 -> R.string.base_http_gateway_timeout
                in 500..599 -> R.string.base_http_server_error
                else -> R.string.base_request_failed
            }

            code to resId
        }

        else ->
            "1000" to R.string.base_request_failed
    }

    // getMessage defaults to getString, and callers can pass another lookup.
    return BaseResponse(
        false,
        errCode,
        null,
        getMessage(messageResId),
        null
    )
}

fun <T> BaseResponse<T>.withFailureMessage(
    getMessage: (Int) -> String = { messageResId ->
        getString(messageResId)
    }
): BaseResponse<T> {
    // Successful responses and failures that already carry a non-blank msg are returned unchanged;
    // only a failure whose msg is null or blank gets the generic request-failed text.
    return if (isSuccess || !msg.isNullOrBlank()) {
        this
    } else {
        copy(msg = getMessage(R.string.base_request_failed))
    }
}

/** 非扩展写法的 [withFailureMessage] */
fun <T> withFailureMessage(response: BaseResponse<T>): BaseResponse<T> = response.withFailureMessage()

/**
 * 创建 Retrofit 接口：请求发往当前设置的服务端地址（DoMainHostUtils），Gson 解析，
 * 每个请求一个 NetworkFailureEventListener 记录失败阶段
 */
object NetWorkHttpManager {

    /** 占位地址，发请求时换成当前设置的服务端地址，设置改了之后已创建的接口也跟着换 */
    private const val PLACEHOLDER_HOST = "domain.placeholder"

    // The listener factory makes a new NetworkFailureEventListener for each call, so stage and
    // timing are never shared between calls. The timeouts bound connecting and each read, not the
    // whole call.
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .eventListenerFactory { NetworkFailureEventListener() }
            .addInterceptor { chain -> chain.proceed(withDomain(chain.request())) }
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // Relative service paths resolve against the PLACEHOLDER_HOST base URL, and withDomain
    // rewrites that host on every request.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("http://$PLACEHOLDER_HOST/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    private fun withDomain(request: Request): Request {
        // Requests to any other host, such as an absolute URL passed to a service method, are sent
        // unchanged.
        if (request.url.host != PLACEHOLDER_HOST) return request
        // The address is read again for each request, so a change applies without rebuilding
        // anything; toHttpUrl throws IllegalArgumentException if the address is not a valid http
        // or https URL.
        val domain = DoMainHostUtils.getDoMain().toHttpUrl()
        // Only the scheme, host and port are copied: the request keeps its own path and query, and
        // any path in the configured address is dropped.
        val url = request.url.newBuilder().scheme(domain.scheme).host(domain.host).port(domain.port).build()
        return request.newBuilder().url(url).build()
    }
}
