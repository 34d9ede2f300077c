/*
 * Checks that QuavomexManager.queryNames reads the selected zbid anew on each call: with
 * selections 1 and then 2, the two requests carry zbId 1 and 2, each with names=drama. Both
 * replies parse dataObj as a list of strings.
 */
package quavomex

import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.utils.DoMainHostUtils
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuavomexManagerTest {

    @Test
    fun queryNamesReadsTheSelectedZbidOnEachCall() = runBlocking {
        val server = MockWebServer()
        repeat(2) { server.enqueue(MockResponse().setBody("""{"isSuccess":true,"dataObj":["a"]}""")) }
        server.start()
        DoMainHostUtils.setDoMain(server.url("/").toString())
        val sentParams = listOf("1", "2").map { zbid ->
            LiveRoomNotificationUtils.selectZbid(zbid)
            assertEquals(listOf("a"), QuavomexManager.queryNames("drama").dataBean)
            // takeRequest returns requests in arrival order, so each selection pairs with its own
            // request, and the query key is zbId.
            server.takeRequest().requestUrl!!.let { it.queryParameter("zbId") to it.queryParameter("names") }
        }
        assertEquals(listOf("1" to "drama", "2" to "drama"), sentParams)
        server.shutdown()
    }
}
