/*
 * Hosts HomeShortVideoFragment in a Robolectric activity with an empty Compose test rule, and
 * checks that it fetches the short-play list for the selected room and renders each title and
 * episode count. The server, domain and room selection are set before the fragment is added, so
 * its first request already uses them, and the request's path and zbId are checked after the list
 * shows.
 */
package vzan.live.chuan_shan_jia.fragments

import app.cydalix.SnapshotPumpRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.fragment.app.FragmentActivity
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.utils.DoMainHostUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeShortVideoFragmentTest {

    /**
     * Order 0 makes SnapshotPumpRule the outer rule, wrapping the compose rule.
     */
    @get:Rule(order = 0)
    val pump = SnapshotPumpRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    @Test
    fun listsThePlaysOfTheSelectedRoom() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"dataObj":{"list":[{"id":1,"title":"Play A","episodes":12},{"id":2,"title":"Play B"}]}}"""))
        server.start()
        DoMainHostUtils.setDoMain(server.url("/").toString())
        LiveRoomNotificationUtils.selectZbid("20")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeShortVideoFragment()).commitNow()

        // Waits up to 5000 ms for the load to render Play B; runCatching turns the failed lookup
        // into false so the wait can retry.
        rule.waitUntil(5000) { runCatching { rule.onNodeWithText("Play B").assertExists() }.isSuccess }
        rule.onNodeWithText("Play A").assertExists()
        // The episode text is built from episodes 12; Play B has no episodes field.
        rule.onNodeWithText("共12集").assertExists()
        val url = server.takeRequest().requestUrl!!
        // Endpoint path and the selected room id 20 sent as zbId.
        assertEquals("/api/ShortPlay/GetList" to "20", url.encodedPath to url.queryParameter("zbId"))
        controller.destroy()
        server.shutdown()
    }
}
