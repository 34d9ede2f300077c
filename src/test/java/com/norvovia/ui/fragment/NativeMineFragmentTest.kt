/*
 * Hosts NativeMineFragment in a bare FragmentActivity against a MockWebServer. The server gives
 * every request the same success reply and records each path and body. The single test selects a
 * live room and waits for the page to fill and report its visit. It then checks the menu grid's
 * items and the web page a tap opens. Finally it switches room with a zero order count to see the
 * badge hide. Results land through the main looper, so the test idles that looper in a polling
 * loop.
 */
package com.norvovia.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.R
import com.norvovia.ui.web.WebPageActivity
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.bean.CookieBean
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeMineFragmentTest {

    /** Path and body of each request the server received. */
    private val requests = Collections.synchronizedList(mutableListOf<Pair<String, String>>())

    /**
     * This is read each time a reply is built, so changing it mid-test affects only later replies.
     */
    private var orderCount = 3

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request.requestUrl!!.encodedPath to request.body.readUtf8()
                // One body serves every path, carrying id, title and count together.
                return MockResponse().setBody("""{"isSuccess":true,"code":"0","dataObj":{"id":"123","title":"Points","count":$orderCount}}""")
            }
        }
        start()
    }

    @After
    fun tearDown() {
        AccountManager.saveCookieBean(null)
        LiveRoomNotificationUtils.clearSelection()
        server.shutdown()
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 20 ms between checks, so about 4
     * s at most. On timeout it returns quietly and the asserts that follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun showsTheRoomsDataReportsTheVisitAndOpensATappedMenuInTheWebPage() {
        DoMainHostUtils.setDoMain(server.url("/").toString())
        AccountManager.saveCookieBean(CookieBean(id = "u1", token = "t1"))
        // Selecting room 123 starts the page's loads and its visit report for that room.
        LiveRoomNotificationUtils.selectZbid("123")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = NativeMineFragment().also {
            // commitNow attaches the fragment at once, so requireView() works on the next call.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }.requireView()
        val integral = view.findViewById<TextView>(R.id.mine_integral)

        // Waits for both the title from the reply and the visit report, since the two arrive
        // independently.
        idleUntil { integral.text == "Points" && requests.any { it.first.endsWith("/NativePageVisit") } }
        assertEquals("Points", integral.text)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mine_member).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mine_order_badge).visibility)
        // single() checks that exactly one visit was reported. Its body holds zbid=123 and
        // page=mine as key=value pairs.
        val visit = requests.filter { it.first.endsWith("/NativePageVisit") }.single().second
        assertTrue(visit, "zbid=123" in visit && "page=mine" in visit)

        val grid = view.findViewById<GridLayout>(R.id.mine_menu_grid)
        // Items are found by a contentDescription of menu_<id>. Tapping menu 38 starts the web
        // activity.
        grid.children.first { it.contentDescription == "menu_38" }.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, intent.component?.className)
        // The URL is the domain plus the watchHistory path and the room's zbid. The cookie's token
        // goes in a separate extra.
        assertEquals(DoMainHostUtils.getDoMain() + "/live/page/watchHistory?zbid=123", intent.getStringExtra(WebPageActivity.EXTRA_URL))
        assertEquals("t1", intent.getStringExtra(WebPageActivity.EXTRA_TOKEN))
        // each item shows its word; menus that open no web page (no URL, drama:) are left out
        assertEquals("guankanjilu", (grid.children.first { it.contentDescription == "menu_38" } as TextView).text.toString())
        assertTrue(grid.children.none { it.contentDescription in listOf("menu_59", "menu_66", "menu_75", "menu_76", "menu_99") })
        assertTrue(grid.children.any { it.contentDescription == "menu_17" })

        // a count of 0 hides the order badge
        orderCount = 0
        // A new selection loads again, and the reply now carries count 0.
        LiveRoomNotificationUtils.selectZbid("124")
        idleUntil { view.findViewById<View>(R.id.mine_order_badge).visibility == View.GONE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.mine_order_badge).visibility)
    }
}
