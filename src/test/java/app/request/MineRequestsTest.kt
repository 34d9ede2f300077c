/*
 * Checks three member-page requests against a local MockWebServer. Each test queues one success
 * reply, calls the suspend request inside runBlocking, and then reads back the one request the
 * server recorded. setUp points the app's domain at the server and saves a signed-in cookie (uid
 * u1, token t1) before any request is made. The token and uid values asserted below come from that
 * cookie.
 */
package app.request

import app.live.notification.AccountManager
import com.google.gson.JsonParser
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.bean.CookieBean
import java.util.Calendar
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

@RunWith(RobolectricTestRunner::class)
class MineRequestsTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // This has to run after start(), because url() needs the bound port. Every request built
        // after this goes to this server.
        DoMainHostUtils.setDoMain(server.url("/").toString())
        AccountManager.saveCookieBean(CookieBean(id = "u1", token = "t1"))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Takes the next recorded request, waiting until one arrives. It asserts the request was a
     * POST and parses its body as a JSON object. Call it once for each reply queued.
     */
    private fun sentJson() = server.takeRequest().let {
        assertEquals("POST", it.method)
        JsonParser.parseString(it.body.readUtf8()).asJsonObject
    }

    @Test
    fun lineTypesPostsJsonWithZbid75999AsZeroAndTheListKept() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"dataObj":{}}"""))
        assertTrue(lineTypesRequest("75999", listOf(1, 2)).isSuccess)
        val json = sentJson()
        // The id passed as "75999" is expected on the wire as "0", while another id such as "5"
        // below is sent unchanged.
        assertEquals("0", json["zbId"].asString)
        assertEquals("[1,2]", json["lineTypes"].toString())
        // The fixed fields state=3, getVer=1 and source=0 are sent with the payload, along with
        // the saved cookie's token and uid.
        assertEquals(listOf("3", "1", "0", "t1", "u1"), listOf("state", "getVer", "source", "token", "uid").map { json[it].asString })
    }

    @Test
    fun afterSalePhonePageLeavesOutBlankAndNonNumericFilters() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"dataObj":{}}"""))
        val response = afterSalePhonePage("5", 2, 20, "110000", "abc", " ")
        assertTrue(response.isSuccess && response.dataBean != null)
        val json = sentJson()
        // toString() on a JsonElement keeps JSON quoting, so an unquoted 110000 means provinceCode
        // and pageIndex are sent as numbers, while zbId is read as a string.
        assertEquals("110000", json["provinceCode"].toString())
        assertEquals("2", json["pageIndex"].toString())
        assertEquals("5", json["zbId"].asString)
        // The non-numeric "abc" and the blank " " filters leave cityCode and searchKey out of the
        // body entirely; they are not sent as empty values.
        assertFalse(json.has("cityCode") || json.has("searchKey"))
    }

    @Test
    fun orderBadgeCountGoesToTheBaseUrlWithThisYear() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"dataObj":{}}"""))
        assertTrue(fetchOrderBadgeCount("12").isSuccess)
        // This request carries its data in the URL query, not a JSON body, so the path and
        // parameters are read from requestUrl.
        val url = server.takeRequest().requestUrl!!
        assertEquals("/api/UserOrder/GetOrderListCount", url.encodedPath)
        // dtYear is the current year, read from the default Calendar.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), url.queryParameter("dtYear"))
        assertEquals(listOf("12", "t1"), listOf(url.queryParameter("zbid"), url.queryParameter("token")))
    }
}
