/*
 * Calls the WebJsBridge object that WebPageFragment registers on its WebView, as page script
 * would. It checks what each call leads to: mini-program launches and their log uploads, started
 * web activities, permission callbacks, and the live-room selection. The page is a subclass that
 * records launchWxMiniProgram's arguments, so no call reaches the WeChat SDK. The activity, page
 * and bridge are built in field initializers, so each test gets a fresh set. tearDown clears the
 * account and the selection, which live in shared singletons.
 */
package com.norvovia.ui.web

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.WebViewConfig
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.vellevik.lib_base.bean.CookieBean
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// The WeChat SDK's classes carry no stack map frames; Robolectric's instrumentation writes them.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class WebJsBridgeTest {

    /** The web page, recording what reaches launchWxMiniProgram instead of handing it to WeChat. */
    class RecordingPage : WebPageFragment() {
        /**
         * Each launch is recorded as request, title and code, in call order.
         */
        val launched = mutableListOf<Triple<WXLaunchMiniProgram.Req, String, Int>>()

        override fun launchWxMiniProgram(req: WXLaunchMiniProgram.Req, title: String, code: Int): Boolean {
            launched += Triple(req, title, code)
            // Reports success back to the bridge as if WeChat had opened.
            return true
        }
    }

    private val server = MockWebServer().apply { start() }
    /**
     * setup() takes the activity to resumed, so the page can be committed straight away.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val page = RecordingPage().also {
        // commitNow makes the page's WebView exist before the bridge is looked up on it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /** The object the page's JS calls, as registered on its WebView. */
    private val bridge = shadowOf(page.webView()).getJavascriptInterface(WebJsBridge.NAME) as WebJsBridge

    @After
    fun tearDown() {
        AccountManager.saveCookieBean(null)
        LiveRoomNotificationUtils.clearSelection()
        server.shutdown()
    }

    @Test
    fun miniProgramJsonReachesLaunchWxMiniProgramAndTheJumpIsReported() {
        // Two replies are used in order. The first answers the config lookup with an upload URL on
        // this same server; the second answers the upload.
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok"))
        DoMainHostUtils.setDoMain(server.url("/").toString())
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"code":"0","dataObj":{"url":"${server.url("/log/upload")}"}}"""))
        server.enqueue(MockResponse().setBody("""{"isSuccess":true,"code":"0"}"""))

        // The launch runs synchronously, because launched is read right after this call without
        // idling.
        bridge.launchMiniProgram("""{"username":"gh_abc","path":"pages/pay?id=9","miniprogramType":2,"orderId":"O-1"}""")

        val (req, title, code) = page.launched.single()
        // With no extData in the JSON, it becomes an empty string rather than null, and
        // miniprogramType 2 passes through.
        assertEquals(listOf("gh_abc", "pages/pay?id=9", 2, ""), listOf(req.userName, req.path, req.miniprogramType, req.extData))
        assertEquals("打开微信小程序" to 620757000, title to code)
        // The JSON's orderId is stored in WebViewConfig.
        assertEquals("O-1", WebViewConfig.orderId)
        // The report takes two requests: the config path first, then the URL it returned.
        // takeRequest waits up to 5 s for each because they run off the test thread.
        assertEquals("/app/GetSinkConfigInfoUrl", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.encodedPath)
        val upload = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/log/upload", upload.path)
        val body = upload.body.readUtf8()
        // The upload body is URL-encoded, so pages/pay?id=9 appears as pages%2Fpay%3Fid%3D9.
        // ret=true matches what the override returned.
        assertTrue(body, body.contains("type=7111") && body.contains("uid=7") && body.endsWith(
            "&event=jumpToMiniProgramPay&path=pages%2Fpay%3Fid%3D9&miniprogramType=2&orderId=O-1&username=gh_abc&appId=YOUR_WECHAT_APP_ID&ret=true"
        ))
    }

    @Test
    fun badMiniProgramJsonBlankUsernameOrType3OnlyToast() {
        // Three rejected inputs: unparsable JSON, a blank username, and type 3. The first has its
        // own message, and the other two share one.
        listOf(
            "{not json" to "无法打开微信小程序：支付信息格式错误，请刷新页面后重试",
            """{"username":" ","miniprogramType":0}""" to "无法打开微信小程序：小程序信息不完整或版本类型错误，请刷新页面后重试",
            """{"username":"gh_abc","miniprogramType":3}""" to "无法打开微信小程序：小程序信息不完整或版本类型错误，请刷新页面后重试"
        ).forEach { (json, toast) ->
            bridge.launchMiniProgram(json)
            // Toasts are posted to the main looper, so it is idled before the latest one is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(json, toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the rejected inputs reached launchWxMiniProgram.
        assertTrue(page.launched.isEmpty())
    }

    @Test
    fun openWebUrlAddsTheUidAndOpensTheWebPage() {
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok"))

        // openWebUrl adds uid=7 after ? and passes the token. openWebUrlWithUser adds it after &
        // to the existing query and passes the uid 7 in the token extra.
        bridge.openWebUrl("https://h5.example/a")
        bridge.openWebUrlWithUser("https://h5.example/b?x=1")

        // nextStartedActivity takes the most recent intent first, so the second call's intent
        // comes out before the first's.
        val second = shadowOf(activity).nextStartedActivity
        val first = shadowOf(activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, first.component!!.className)
        assertEquals("https://h5.example/a?uid=7" to "tok", first.getStringExtra(WebPageActivity.EXTRA_URL) to first.getStringExtra(WebPageActivity.EXTRA_TOKEN))
        assertEquals("https://h5.example/b?x=1&uid=7" to "7", second.getStringExtra(WebPageActivity.EXTRA_URL) to second.getStringExtra(WebPageActivity.EXTRA_TOKEN))
        // the web activity's page loads the address with the token
        val web = Robolectric.buildActivity(WebPageActivity::class.java, first).setup().get()
        // Starting WebPageActivity with the first intent shows that its page loads the URL with
        // the token sent as a token header.
        val webView = shadowOf((web.supportFragmentManager.fragments.single() as WebPageFragment).webView())
        assertEquals("https://h5.example/a?uid=7", webView.lastLoadedUrl)
        assertEquals(mapOf("token" to "tok"), webView.lastAdditionalHttpHeaders)
    }

    @Test
    fun permissionResultGoesToTheJsCallback() {
        // Permissions arrive as a JSON array string. The last argument names the JS function to
        // call with the outcome.
        bridge.requestPermissions("""["${Manifest.permission.CAMERA}"]""", "拍照需要相机权限", "onPerm")

        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        // Feeding a denial into the activity's result callback makes the bridge evaluate
        // onPerm(false) in the page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("javascript:onPerm(false)", shadowOf(page.webView()).lastEvaluatedJavascript)

        // already granted: answered at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // No request is shown this time; lastEvaluatedJavascript turns to true without any result
        // callback.
        bridge.requestPermissions("""["${Manifest.permission.CAMERA}"]""", "拍照需要相机权限", "onPerm")
        assertEquals("javascript:onPerm(true)", shadowOf(page.webView()).lastEvaluatedJavascript)

        // a page that names no callback gets no call, and the app goes on
        runBlocking { permissionRequestCoroutine(activity, listOf(Manifest.permission.CAMERA), "拍照需要相机权限", null, page) }
        // The script is unchanged from the last call, because a null callback name evaluates
        // nothing.
        assertEquals("javascript:onPerm(true)", shadowOf(page.webView()).lastEvaluatedJavascript)
    }

    @Test
    fun selectZbidMovesTheLiveRoomSelection() {
        bridge.selectZbid("2001")

        // The bridge writes straight into the shared selection state, which is read back here as
        // liveId.
        assertEquals("2001", LiveRoomNotificationUtils.selectionStateFlow.value.liveId)
    }
}
