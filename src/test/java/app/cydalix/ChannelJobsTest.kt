/*
 * Tests the channel refresh, reload and type-change jobs against a MockWebServer that stands in
 * for the channel, category, topic and mini-video endpoints. Every job writes into the same ten
 * ChannelState holders, so later calls continue from earlier ones. The fail predicate turns chosen
 * paths into error replies, and the tests use it to check clearing, paging and errors after full
 * and partial failures. The last test drives the real NativeHomeFragment UI through a failed load,
 * a retry and load-more.
 */
package app.cydalix

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import com.norvovia.bean.ChannelBean
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.bean.DataBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean
import com.norvovia.utils.DoMainHostUtils
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelJobsTest {

    @get:Rule(order = 0)
    val pump = SnapshotPumpRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val server = MockWebServer()
    /**
     * Decides per request path whether the server answers with the error body. Tests swap it
     * between calls.
     */
    private var fail: (String) -> Boolean = { false }

    // channels, topic categories, topics, mini types, minis, topic type, vod type, page, loading, error
    private val s = List(10) { ChannelState() }

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Failure is reported in the body with HTTP 200, so the error message "busy" comes
                // from the server reply.
                if (fail(request.requestUrl!!.encodedPath)) return MockResponse().setBody("""{"isSuccess":false,"code":"500","msg":"busy"}""")
                val url = request.requestUrl!!
                // Page and type are echoed into the titles. For example, "t7-2" means topic type
                // 7, page 2, so assertions can see exactly which page was requested.
                val page = url.queryParameter("pageIndex")
                val type = url.queryParameter("typeId")
                val data = when (url.encodedPath) {
                    "/liveajax/GetChannelList" -> """[{"id":1,"name":"c1"}]"""
                    "/liveajax/GetTopicCategoryList", "/liveajax/GetMiniVideoTypeList" -> """[{"id":7,"name":"a"},{"id":8,"name":"b"}]"""
                    "/liveajax/GetTopics" -> """[{"id":1,"title":"t$type-$page"}]"""
                    "/live/GetMiniList" -> """[{"id":1,"title":"m$type-$page"}]"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody("""{"isSuccess":true,"dataObj":$data}""")
            }
        }
        server.start()
        // Points the app's request host at the mock server for every job and screen in the test.
        DoMainHostUtils.setDoMain(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Both jobs receive the same state holders, so a reload continues from the page the refresh
     * left.
     */
    private fun refreshJob() = ChannelRefreshJob("20", "home", s[0], s[1], s[2], s[3], s[4], s[5], "tag", s[6], s[7], s[8], s[9])

    private fun reloadJob() = ChannelReloadJob("20", "home", s[0], s[1], s[2], s[3], s[4], "tag", s[5], s[6], s[7], s[8], s[9])

    private fun titles() = s[2].list<TopicBean>().map { it.title } to s[4].list<MiniVideoBean>().map { it.title }

    @Test
    fun refreshFillsTheStatesThenMoreAppendsTheNextPage() = runBlocking {
        refreshJob().invoke()
        assertEquals(listOf("c1"), s[0].list<ChannelBean>().map { it.name })
        // The first category id (7) is chosen for both types, the page becomes 1, loading ends and
        // there is no error.
        assertEquals(listOf(7, 7, 1, false, null), listOf(s[5].value, s[6].value, s[7].value, s[8].value, s[9].value))
        assertEquals(listOf("t7-1") to listOf("m7-1"), titles())
        // The first recorded request is the channel list call, and it must carry the room id "20".
        assertEquals("20", server.takeRequest().requestUrl?.queryParameter("zbid"))

        reloadJob().invoke()
        // Reload appends page 2 of both lists instead of replacing them.
        assertEquals(listOf("t7-1", "t7-2") to listOf("m7-1", "m7-2"), titles())

        // choosing a type reloads the first page of that type; the other type stays
        DataRefreshJob("20", "home", DataBean(topicTypeId = 8), s[0], s[1], s[2], s[3], s[4], s[5], "tag", s[6], s[7], s[8], s[9]).invoke()
        assertEquals(listOf("t8-1") to listOf("m7-1"), titles())
        assertEquals(1, s[7].value)
    }

    @Test
    fun aFailedReplyLeavesTheStatesEmptyWithTheError() = runBlocking {
        refreshJob().invoke()
        fail = { true }
        // A failed refresh after a successful one must clear all five lists, stop loading and keep
        // "busy".
        refreshJob().invoke()
        assertEquals(List(5) { emptyList<Any>() }, s.take(5).map { it.value })
        assertEquals(false to "busy", s[8].value to s[9].value)
        fail = { false }
        refreshJob().invoke()
        // The next successful refresh clears the error.
        assertNull(s[9].value)
    }

    @Test
    fun aHalfFailedReplyNeitherRepeatsNorSkipsAPage() = runBlocking {
        // Only the topic call fails, so the page must stay 0 and the next reload fetches page 1,
        // not page 2.
        fail = { it == "/liveajax/GetTopics" }
        refreshJob().invoke()
        assertEquals(0, s[7].value)
        fail = { false }
        reloadJob().invoke()
        assertEquals(listOf("t7-1") to listOf("m7-1"), titles())

        fail = { it == "/live/GetMiniList" }
        reloadJob().invoke()
        // A failed mini call during reload leaves both lists and page 1 untouched, and only the
        // error changes.
        assertEquals(Triple(listOf("t7-1") to listOf("m7-1"), 1, "busy"), Triple(titles(), s[7].value, s[9].value))
        fail = { false }
        reloadJob().invoke()
        // After recovery the reload fetches page 2 for both lists, so no page is repeated or
        // skipped.
        assertEquals(listOf("t7-1", "t7-2") to listOf("m7-1", "m7-2"), titles())
    }

    @Test
    fun theHomeTabShowsTheChannelCardsAfterAFailedFirstLoadAndLoadsMore() {
        // Every request fails from the very first load, so the error row must be shown.
        fail = { true }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, NativeHomeFragment()).commitNow()
        // The scrollable list that contains the "话题" label.
        val list = rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("话题")))
        // Retries scrolling to the text for up to 5 s, because loads finish asynchronously.
        fun waitFor(text: String) = rule.waitUntil(5000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
        // a tap on the error line loads the channel row again
        waitFor("busy")
        fail = { false }
        // Tapping the error line must load the channel row again.
        rule.onNodeWithText("busy").performClick()
        waitFor("c1")
        waitFor("t7-1")
        waitFor("加载更多")
        // The load-more row must fetch page 2 into the same list.
        rule.onNodeWithText("加载更多").performClick()
        waitFor("t7-2")
        controller.destroy()
    }
}
