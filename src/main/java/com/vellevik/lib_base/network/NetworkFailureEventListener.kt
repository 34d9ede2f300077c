/*
 * Records, for a single OkHttp call, when it started and which phase it last entered, and logs
 * both when the call fails.
 */
package com.vellevik.lib_base.network

import android.util.Log
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request

class NetworkFailureEventListener : EventListener() {

    private var startedAtNanos: Long = 0L
    /**
     * Holds the last phase entered. A pooled connection that is reused skips the DNS, connect and
     * TLS events, so the stage then goes straight to sending headers.
     */
    private var stage: String = "等待执行"

    override fun callStart(call: Call) {
        startedAtNanos = System.nanoTime()
    }

    override fun dnsStart(call: Call, domainName: String) {
        stage = "DNS 解析"
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        stage = "建立连接"
    }

    override fun secureConnectStart(call: Call) {
        stage = "TLS 握手"
    }

    override fun requestHeadersStart(call: Call) {
        stage = "发送请求头"
    }

    override fun requestBodyStart(call: Call) {
        stage = "发送请求体"
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        stage = "等待响应"
    }

    /**
     * Both end events set the same waiting stage, so requests with and without a body reach it
     * alike.
     */
    override fun requestHeadersEnd(call: Call, request: Request) {
        stage = "等待响应"
    }

    override fun responseHeadersStart(call: Call) {
        stage = "读取响应头"
    }

    override fun responseBodyStart(call: Call) {
        stage = "读取响应体"
    }

    override fun callFailed(call: Call, ioe: IOException) {
        val request = call.request()
        Log.w(
            "NetworkFailure",
            "请求失败：${request.method} ${request.url.newBuilder().username("").password("").query(null).fragment(null).build()}" +
                "，最后阶段=${stage}" +
                "，耗时=${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAtNanos)}ms" +
                "，取消标记=${call.isCanceled()}" +
                "，异常=${ioe::class.java.simpleName}",
            ioe
        )
    }
}
