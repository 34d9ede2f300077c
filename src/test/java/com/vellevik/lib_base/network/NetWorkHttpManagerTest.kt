/*
 * Tests the request layer: a Retrofit service built by NetWorkHttpManager, the requestResponse
 * wrapper that turns failures into BaseResponse values, the mapping from exceptions to codes and
 * messages, and withFailureMessage. Each server() call queues replies, starts a MockWebServer and
 * repoints the domain at it, and tearDown stops every server started this way. Expected texts come
 * from string resources through getString, so the tests pin each failure to a resource id rather
 * than to fixed wording.
 */
package com.vellevik.lib_base.network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.R
import com.vellevik.lib_base.bean.ShopSwitchBean
import java.io.EOFException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import resources.getString

@RunWith(RobolectricTestRunner::class)
class NetWorkHttpManagerTest {

    /**
     * One GET with a zbid query, parsed into BaseResponse<ShopSwitchBean>.
     */
    interface ProbeApi {
        @GET("probe")
        suspend fun probe(@Query("zbid") zbid: String): BaseResponse<ShopSwitchBean>
    }

    private val servers = mutableListOf<MockWebServer>()

    /**
     * Replies are queued before start and served in that order, and each new server becomes the
     * current domain.
     */
    private fun server(vararg responses: MockResponse) = MockWebServer().apply {
        responses.forEach { enqueue(it) }
        start()
        servers += this
        DoMainHostUtils.setDoMain(url("/").toString())
    }

    @After
    fun tearDown() = servers.forEach { it.shutdown() }

    @Test
    fun createdServiceParsesTheReplyAndFollowsTheDomainSetting() = runBlocking {
        // The service is created before any server exists.
        val api = NetWorkHttpManager.create(ProbeApi::class.java)
        val first = server(MockResponse().setBody("""{"isSuccess":true,"code":"0","dataObj":{"isOpen":true,"id":"12"}}"""))
        assertEquals("12", api.probe("12").dataBean?.id)
        // The relative path probe resolves against the domain root, and zbid goes into the query.
        assertEquals("/probe?zbid=12", first.takeRequest().path)

        val second = server(MockResponse().setBody("""{"isSuccess":true,"data":{"id":"13"}}"""))
        // A call on the same service reaches the second server, so the domain is picked up at call
        // time, and a payload under data fills dataBean just as dataObj does.
        assertEquals("13", api.probe("13").dataBean?.id)
        assertEquals(1, second.requestCount)
    }

    @Test
    fun requestResponseTurnsHttpAndParseFailuresIntoErrorResponses() = runBlocking {
        val api = NetWorkHttpManager.create(ProbeApi::class.java)
        // Three replies for three calls, in order: HTTP 502, a dataObj that is an array where an
        // object is expected, and a failure with a blank msg.
        server(MockResponse().setResponseCode(502), MockResponse().setBody("""{"isSuccess":true,"dataObj":[1]}"""), MockResponse().setBody("""{"isSuccess":false,"msg":" "}"""))

        val http = requestResponse { api.probe("1") }
        assertEquals("502" to getString(R.string.base_http_unavailable), http.code to http.msg)
        val malformed = requestResponse { api.probe("1") }
        // dataObj [1] cannot be parsed as ShopSwitchBean, so the result carries code 1002 and the
        // parsing message.
        assertEquals("1002" to getString(R.string.base_data_parsing_failure), malformed.code to malformed.msg)
        // A failed reply whose msg is blank gets the generic failed message.
        assertEquals(getString(R.string.base_request_failed), requestResponse { api.probe("1") }.msg)
    }

    @Test
    fun eachExceptionFamilyGetsItsCodeAndMessage() {
        // A Retrofit HttpException with the given status and an empty error body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        // Worked cases: InterruptedIOException with message timeout maps to 1006 and any other to
        // 1003. IOException with message Canceled maps to the canceled text and a bare one to the
        // generic IO text. HTTP statuses keep their number as the code, and one without its own
        // message, 418, gets the generic failed text. An exception outside these families gets
        // 1000.
        val cases = listOf(
            JsonParseException("x") to ("1002" to R.string.base_data_parsing_failure),
            JSONException("x") to ("1002" to R.string.base_data_parsing_failure),
            MalformedJsonException("x") to ("1002" to R.string.base_data_parsing_failure),
            ConnectException() to ("1001" to R.string.base_network_connection_error),
            SSLException("x") to ("1004" to R.string.base_ssl_certificate_error),
            SocketTimeoutException() to ("1006" to R.string.base_network_connection_timeout),
            InterruptedIOException("timeout") to ("1006" to R.string.base_network_connection_timeout),
            InterruptedIOException("stopped") to ("1003" to R.string.base_network_request_interrupted),
            UnknownHostException() to ("1007" to R.string.base_network_unknown_host_error),
            SocketException() to ("1005" to R.string.base_network_socket_error),
            EOFException() to ("1003" to R.string.base_network_response_incomplete),
            ProtocolException() to ("1003" to R.string.base_network_protocol_error),
            IOException("Canceled") to ("1003" to R.string.base_network_request_canceled),
            IOException() to ("1003" to R.string.base_network_io_error),
            http(401) to ("401" to R.string.base_http_unauthorized),
            http(404) to ("404" to R.string.base_http_not_found),
            http(502) to ("502" to R.string.base_http_unavailable),
            http(504) to ("504" to R.string.base_http_gateway_timeout),
            http(500) to ("500" to R.string.base_http_server_error),
            http(418) to ("418" to R.string.base_request_failed),
            IllegalStateException() to ("1000" to R.string.base_request_failed)
        )
        cases.forEach { (exception, expected) ->
            val response = exception.toRequestErrorResponse<String>()
            // exception.toString() serves as the assertion message, so a failure names its case.
            assertEquals(exception.toString(), expected.first to getString(expected.second), response.code to response.msg)
            assertEquals(false, response.isSuccess)
        }

        // Cancellation is not turned into a response; the very same instance is thrown back out,
        // which keeps coroutine cancellation propagating.
        val cancellation = CancellationException()
        try {
            cancellation.toRequestErrorResponse<String>()
            fail("cancellation must be rethrown")
        } catch (e: CancellationException) {
            assertSame(cancellation, e)
        }
    }

    @Test
    fun withFailureMessageFillsOnlyAFailedBlankMessage() {
        val failed = getString(R.string.base_request_failed)
        // A failure whose msg is blank or null gets the generic text, in both the extension and
        // the function form. A non-blank failure msg is kept, and a successful response is left
        // alone even with an empty msg.
        assertEquals(failed, BaseResponse(false, "1", null, " ", null).withFailureMessage().msg)
        assertEquals(failed, withFailureMessage(BaseResponse(false, "1", null, null, null)).msg)
        assertEquals("busy", BaseResponse(false, "1", null, "busy", null).withFailureMessage().msg)
        assertEquals("", BaseResponse(true, "0", "d", "", null).withFailureMessage().msg)
    }
}
