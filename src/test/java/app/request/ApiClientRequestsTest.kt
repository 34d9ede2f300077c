/*
 * Sends the app's request functions to a MockWebServer set as the app's domain and checks both the
 * outgoing request and how replies map to results. setUp saves a cookie with id 7, token tk and
 * vzid 9, which requests add as uid, token or vzid. Replies are queued in order with reply, and
 * each takeRequest returns the next request the server got. A false isSuccess, an HTTP error
 * status and data of the wrong shape each come back as an error response, not an exception.
 */
package app.request

import android.os.Looper
import app.live.notification.AccountManager
import app.live.notification.AppMatchState
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.R
import com.vellevik.lib_base.bean.CookieBean
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import resources.getString

@RunWith(RobolectricTestRunner::class)
class ApiClientRequestsTest {

    private val server = MockWebServer()

    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Before
    fun setUp() {
        server.start()
        DoMainHostUtils.setDoMain(server.url("/").toString())
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tk", vzid = "9"))
    }

    @After
    fun tearDown() {
        server.shutdown()
        AccountManager.saveCookieBean(null)
    }

    @Test
    fun wrappersReturnTheParsedBeanOrTheErrorResponse() = runBlocking {
        reply("""{"isSuccess":true,"code":"0","dataObj":{"id":"10","token":"new"}}""")
        assertEquals("new", requestCookie(hashMapOf("code" to "c1")).dataBean?.token)
        val sent = server.takeRequest()
        assertEquals("POST /user/GetCookie", "${sent.method} ${sent.path}")
        // The form body holds the caller's code plus token and uid from the saved cookie, in any
        // order.
        assertEquals(setOf("code=c1", "token=tk", "uid=7"), sent.body.readUtf8().split('&').toSet())

        reply("""{"isSuccess":false,"code":"9","msg":" "}""")
        val failed = FetchShopSwitch(hashMapOf("zbid" to "1"))(this)
        // An unsuccessful reply keeps its code, and its blank msg is replaced by the generic
        // request-failed text.
        assertEquals("9" to getString(R.string.base_request_failed), failed.code to failed.msg)
        reply("", 500)
        // An HTTP 500 gives code 500 and the server-error text.
        assertEquals("500" to getString(R.string.base_http_server_error), FetchShopSwitch(hashMapOf())(this).let { it.code to it.msg })
        reply("""{"isSuccess":true,"dataObj":[1]}""")
        // dataObj is an array where an object is expected, which gives code 1002.
        assertEquals("1002", FetchShopSwitch(hashMapOf())(this).code)
    }

    @Test
    fun requestsSendTheParametersTheyBuild() = runBlocking {
        repeat(3) { reply("""{"isSuccess":true,"data":[]}""") }
        topicAttrRequest(null, "5", "a")
        // A null live id is sent as zbId=0.
        assertEquals("0", server.takeRequest().requestUrl?.queryParameter("zbId"))
        historyTopicRequest(hashMapOf<String?, String?>("page" to "1", null to "x", "gone" to null))
        // Entries with a null key or a null value are dropped; token and uid are added.
        assertEquals(setOf("page", "token", "uid"), server.takeRequest().requestUrl?.queryParameterNames)
        with(ApiClient) { generalParamsRequest(hashMapOf("a" to "1")) }
        assertEquals(setOf("a=1", "token=tk", "vzid=9"), server.takeRequest().body.readUtf8().split('&').toSet())

        reply("""{"isSuccess":true,"data":{"appid":"x"}}""")
        // The JSON variant posts the string unchanged with a UTF-8 JSON content type.
        assertEquals("x", with(ApiClient) { postJsonMsgSettingRequest("""{"appid":"a"}""") }.dataBean?.appid)
        val json = server.takeRequest()
        assertEquals("application/json; charset=utf-8" to """{"appid":"a"}""", json.getHeader("Content-Type") to json.body.readUtf8())
    }

    @Test
    fun failedShareLinkMatchIsToastedAndFlagged() = runBlocking {
        repeat(2) { reply("""{"isSuccess":false,"code":"4","msg":""}""") }
        // This rejected link leaves isLinkInvalid false; only the longer link below is expected to
        // toast and set the flag.
        AppMatchLinkRequest(hashMapOf<String?, String?>("link" to "复制文案到")).request(this)
        assertFalse(AppMatchState.instance.isLinkInvalid)

        val response = AppMatchLinkRequest(hashMapOf<String?, String?>("link" to "复制文案到xx app打开观看")).request(this)
        // Idling lets the toast posted to the main looper show before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("口令失败:code = 4 msg = ", ShadowToast.getTextOfLatestToast())
        assertTrue(AppMatchState.instance.isLinkInvalid)
        assertEquals(getString(R.string.base_request_failed), response.msg)
    }
}
