/*
 * Drives HomeViewModel against a local MockWebServer that answers from a per-path reply map and
 * records every request, then checks what the view model stored, emitted and sent. Each test fills
 * the reply map before the call. Where a flow result is checked, a collector is started with an
 * undispatched async before the call, so it is already waiting when the value is emitted.
 * Afterwards the test inspects the recorded query parameters. The server, domain and cookie are
 * all set while the test instance is built, before the view model exists, and tearDown clears the
 * cookie and the room selection and stops the server.
 */
package com.norvovia.viewmodel

import app.live.notification.AccountManager
import app.live.notification.GsonHelper
import app.live.notification.LiveRoomNotificationUtils
import app.live.notification.SharedPrefsHelper
import cn.jpush.android.api.JPushInterface
import com.norvovia.ui.HomeBottomMenuHelper
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    /** Reply per request path (other paths get 404), and the requests received. */
    private val replies = Collections.synchronizedMap(mutableMapOf<String, String>())
    /**
     * The dispatcher appends from MockWebServer's own threads while the test thread reads, so both
     * collections are synchronized wrappers.
     */
    private val requests = Collections.synchronizedList(mutableListOf<RecordedRequest>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // The reply is chosen by encoded path alone, so query parameters never change
                // which body comes back, and a path with no entry gets 404.
                return replies[request.requestUrl!!.encodedPath]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        start()
        // url() needs the bound port, so start() has to run before the domain is set from it.
        DoMainHostUtils.setDoMain(url("/").toString())
        // Cookie id 7 and token tok are the parts of the forced-update tag checked in the first
        // test, 20001 + 7 + tok giving 200017tok.
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok"))
    }
    /**
     * Property initializers run in declaration order, so the server block has already set the
     * domain and cookie when the view model is created.
     */
    private val viewModel = HomeViewModel()

    /**
     * Requested URLs with exactly this encoded path, in arrival order.
     */
    private fun requests(path: String) = requests.map { it.requestUrl!! }.filter { it.encodedPath == path }

    @After
    fun tearDown() {
        // Resets the shared state the tests write, so the next test starts with no cookie and no
        // selected room.
        AccountManager.saveCookieBean(null)
        LiveRoomNotificationUtils.clearSelection()
        server.shutdown()
    }

    @Test
    fun isAppMallOpenSavesTheShopSwitchAndBottomNaviSettingThenEmitsTheForcedUpdateTag() = runBlocking {
        replies["/app/GetAppMallConfig"] = """{"isSuccess":true,"dataObj":{"isOpen":true,"id":"20001","name":"Shop"}}"""
        replies["/app/GetBottomNaviSetting"] = """{"isSuccess":true,"dataObj":{"openDecoration":true,"isNative":1,"personalCenterIsNative":0}}"""
        // UNDISPATCHED runs the collector up to its first suspension right away, so no emission
        // made during isAppMallOpen is missed.
        val tag = async(start = CoroutineStart.UNDISPATCHED) { HomeBottomMenuHelper.getForcedUpdateFlow().first() }

        // The id from the mall reply, 20001, becomes the zbid of the follow-up bottom-navi
        // request, while the mall request itself carries the passed 5.
        viewModel.isAppMallOpen("5")

        val shop = ShopSwitchBean(isOpen = true, id = "20001", name = "Shop")
        assertEquals(shop, LiveRoomNotificationUtils.loadShopSwitch())
        assertEquals("20001", LiveRoomNotificationUtils.readFirstZbid())
        // The stored bottom-navi setting carries the saved shop switch bean as its last field, and
        // isNative 1 and personalCenterIsNative 0 become the two boolean prefs.
        assertEquals(BottomNaviGaSettingBean(true, 1, 0, shop), LiveRoomNotificationUtils.loadBottomNaviSetting())
        assertTrue(SharedPrefsHelper.getBoolean("BottomNaviNative", false))
        assertFalse(SharedPrefsHelper.getBoolean("PersonalCenterNative", true))
        assertEquals("200017tok", tag.await())
        assertEquals(listOf("5"), requests("/app/GetAppMallConfig").map { it.queryParameter("zbid") })
        assertEquals(listOf("20001"), requests("/app/GetBottomNaviSetting").map { it.queryParameter("zbid") })

        // a demo account asks with zbid 0 and gets a bottom-navi setting with decoration off, unasked
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok", isDemo = true))
        replies["/app/GetAppMallConfig"] = """{"isSuccess":true,"dataObj":{"isOpen":false}}"""
        viewModel.isAppMallOpen("5")
        assertEquals("0" to "1", requests("/app/GetAppMallConfig").last().let { it.queryParameter("zbid") to it.queryParameter("isDemo") })
        // Equality with BottomNaviGaSettingBean(false) means every other field is left at the
        // bean's defaults.
        assertEquals(BottomNaviGaSettingBean(false), LiveRoomNotificationUtils.loadBottomNaviSetting())
        // The count is still the single request from the first pass.
        assertEquals(1, requests("/app/GetBottomNaviSetting").size)
    }

    @Test
    fun topicViewingHistoryEmitsTheListOrTheErrorText() = runBlocking {
        // Two empty objects suffice, since only the list size is checked.
        replies["/liveajax/GetTopicViewingHistory"] = """{"isSuccess":true,"dataObj":[{},{}]}"""
        val page = async(start = CoroutineStart.UNDISPATCHED) { viewModel.topicHistoryFlow().first() }
        viewModel.getTopicViewingHistory(1, 20)
        assertEquals(2, page.await().size)
        val url = requests("/liveajax/GetTopicViewingHistory").single()
        // Page index and size are sent as the lowercase pageindex and pagesize query parameters.
        assertEquals("1" to "20", url.queryParameter("pageindex") to url.queryParameter("pagesize"))

        replies["/liveajax/GetTopicViewingHistory"] = """{"isSuccess":false,"code":"1","msg":"没有记录"}"""
        // A second collector, this one on errorFlow, is started before the failing call for the
        // same reason as above.
        val error = async(start = CoroutineStart.UNDISPATCHED) { viewModel.errorFlow().first() }
        viewModel.getTopicViewingHistory(2, 20)
        // The failed reply's msg reaches errorFlow unchanged, and no list is emitted for it.
        assertEquals("没有记录", error.await())
    }

    @Test
    fun saveMsgSettingPostsTheBeanAndStoresTheReply() = runBlocking {
        // The reply carries its bean under data rather than dataObj, and the stored setting is
        // still read from it.
        replies["/app/SaveMsgSetting"] = """{"isSuccess":true,"data":{"appid":"from-server"}}"""
        viewModel.saveMsgSetting(MsgSettingBean())
        // RecordedRequest.path includes any query string, so this matches only a request to this
        // path sent without a query.
        val request = requests.single { it.path == "/app/SaveMsgSetting" }
        // The request body is the default MsgSettingBean serialized as JSON, independent of the
        // reply.
        assertEquals("""{"appid":"YOUR_APP_ID"}""", request.body.readUtf8())
        // What ends up under MsgSetting is the reply's bean re-serialized with GsonHelper.
        assertEquals(GsonHelper.toJson(MsgSettingBean("from-server")), SharedPrefsHelper.getString("MsgSetting", ""))
        // Push tags come from cookie id 7 and zbid 0.
        assertEquals(setOf("uid_7", "zbid_0"), JPushInterface.tags)
    }
}
