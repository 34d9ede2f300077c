/*
 * Runs HomeManager and ChannelListRequest against a MockWebServer set as the app's domain,
 * checking the paths and query parameters sent and the beans or error responses returned. Each
 * test queues replies with reply and reads requests back in the same order with takeRequest.
 */
package app.request

import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.R
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.getString
import source.MenuDataSource

@RunWith(RobolectricTestRunner::class)
class HomeManagerRequestsTest {

    private val server = MockWebServer()

    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Before
    fun setUp() {
        server.start()
        DoMainHostUtils.setDoMain(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun bottomMenuIsStoredAndThemeColorComesFromSiteInfo() = runBlocking {
        reply("""{"isSuccess":true,"dataObj":{"menus":[{"id":"1","type":"1","title":"首页"},{"id":"2","type":"2","title":"我的"}]}}""")
        val menus = HomeManager.getBottomMenuInfo("20").dataBean?.menus
        assertEquals(listOf("首页", "我的"), menus?.map { it.title })
        // The menu list is also pushed into MenuDataSource's flow.
        assertEquals(menus, MenuDataSource.getDataFlow().value)
        val url = server.takeRequest().requestUrl!!
        // The bottom-menu request sends the live id as zbid and terminal=1.
        assertEquals(listOf("/home/GetMainBottomMenuList", "20", "1"), listOf(url.encodedPath, url.queryParameter("zbid"), url.queryParameter("terminal")))

        reply("""{"isSuccess":true,"dataObj":{"themeColor":"#112233"}}""")
        assertEquals("#112233", HomeManager.getThemeColor("20").dataBean)
        assertEquals("20", server.takeRequest().requestUrl?.queryParameter("zbid"))
    }

    @Test
    fun failuresBecomeErrorResponses() = runBlocking {
        reply("""{"isSuccess":false,"code":"3","msg":""}""")
        // An unsuccessful reply with an empty msg gets the generic request-failed text.
        assertEquals(getString(R.string.base_request_failed), HomeManager.requestRoomInfo(hashMapOf("zbid" to "1")).msg)
        reply("", 404)
        // A 404 gives code 404 and the not-found text.
        assertEquals("404" to getString(R.string.base_http_not_found), HomeManager.fetchFollowInfo(hashMapOf()).let { it.code to it.msg })
        reply("""{"isSuccess":true,"dataObj":"x"}""")
        // dataObj is a string where an object is expected, which gives code 1002.
        assertEquals("1002", HomeManager.requestRoomInfo(hashMapOf()).code)
    }

    @Test
    fun fullUrlRequestsJoinTheBaseWithOneSlash() = runBlocking {
        // Three replies for the three requests below.
        repeat(3) { reply("""{"isSuccess":true,"dataObj":[{"name":"c","logo":"l"}]}""") }
        val base = server.url("/").toString()
        assertEquals("c", ChannelListRequest(base, hashMapOf())(this).dataBean?.first()?.name)
        // Whether the base ends in a slash, has none, or is null so the domain set in setUp is
        // used, the path is joined with exactly one slash.
        ChannelListRequest(base.trimEnd('/'), hashMapOf())(this)
        ChannelListRequest(null, hashMapOf())(this)
        repeat(3) { assertEquals("/liveajax/GetChannelList", server.takeRequest().requestUrl?.encodedPath) }
    }
}
