/*
 * Drives HomeActivity end to end against a MockWebServer. The server's dispatcher answers by path
 * from a mutable map and logs every path requested, so tests can swap or remove replies and check
 * which calls were made. Each test signs in or not, launches the activity and waits on the Compose
 * bottom bar's texts. It then inspects the single menu fragment shown, the per-site menu cache in
 * SharedPreferences and the theme colour. The server is built in a field initializer, so each test
 * instance gets its own. tearDown resets the shared account, the room selection, the menu flow and
 * a static field in HomeBottomMenuHelper.
 */
package com.norvovia.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.test.core.app.ActivityScenario
import app.AppContext
import app.live.notification.AccountManager
import app.live.notification.EventBus
import app.live.notification.LiveRoomNotificationUtils
import app.live.notification.SharedPrefsHelper
import com.norvovia.ui.fragment.NativeHomeFragment
import com.norvovia.ui.fragment.NativeMineFragment
import com.norvovia.ui.fragment.manage.ManageBusinessFragment
import com.norvovia.ui.fragment.manage.ManageHomeFragment
import com.norvovia.ui.fragment.manage.ManageIntroductionFragment
import com.norvovia.ui.fragment.manage.ManageMeFragment
import com.norvovia.ui.fragment.manage.ManageWorkbenchFragment
import com.norvovia.ui.web.WebPageFragment
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.SiteInfoDataStore
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MessageEvent
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import io.flutter.embedding.android.FlutterFragment
import source.MenuDataSource
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

// Native graphics, so the bottom menu's pixels can be read.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * An empty compose rule sets no content of its own. It attaches to the Compose UI the launched
     * activity shows, giving node queries, waitUntil and waitForIdle.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Reply payload (dataObj) per request path; other paths get 404. */
    private val replies = Collections.synchronizedMap(mutableMapOf(
        "/app/GetAppMallConfig" to """{"isOpen":true,"id":"20001"}""",
        "/app/GetBottomNaviSetting" to """{"openDecoration":false}""",
        "/site/GetSiteInfo" to """{"themeColor":"#112233"}""",
        "/home/GetMainBottomMenuList" to menus("1" to "", "5" to "/h5/act", "27" to "", "2" to "")
    ))
    /**
     * This list is synchronized because the dispatcher appends to it from the server's threads
     * while tests read it on the test thread.
     */
    private val paths = Collections.synchronizedList(mutableListOf<String>())
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every path is logged, including ones answered with 404. This lets a test see
                // that a request was made even when it failed.
                val path = request.requestUrl!!.encodedPath.also { paths += it }
                val body = replies[path] ?: return MockResponse().setResponseCode(404)
                // Each reply is wrapped in the success envelope, since the map holds only dataObj.
                // For example, /site/GetSiteInfo answers
                // {"isSuccess":true,"code":"0","dataObj":{"themeColor":"#112233"}}.
                return MockResponse().setBody("""{"isSuccess":true,"code":"0","dataObj":$body}""")
            }
        }
        start()
        // This runs in the initializer, so the domain points at this server before any test code
        // or activity launch.
        DoMainHostUtils.setDoMain(url("/").toString())
    }

    /** Menus titled T<type>, with the given types and links. */
    private fun menus(vararg menus: Pair<String, String>) = menus.joinToString(",", """{"menus":[""", "]}") { (type, link) ->
        """{"id":"$type","type":"$type","title":"T$type","link":"$link"}"""
    }

    private fun launch(signedIn: Boolean = true): ActivityScenario<HomeActivity> {
        // A signed-out launch just skips saving a cookie; tearDown clears any cookie afterwards.
        if (signedIn) AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok"))
        return ActivityScenario.launch(HomeActivity::class.java)
    }

    /** Waits for [condition], running the main looper's work (coroutines, transactions) meanwhile. */
    private fun awaitUntil(condition: () -> Boolean) = compose.waitUntil(5000) { compose.waitForIdle(); condition() }

    /**
     * Polls until some node in the merged tree carries the text, giving up after 5 s.
     */
    private fun awaitText(text: String) = awaitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The one menu fragment shown, once the pending switches have run. */
    private fun ActivityScenario<HomeActivity>.shownFragment(): Fragment {
        // singleOrNull gives null while zero or several fragments are visible. So the wait also
        // covers a switch where the old and new tabs overlap for a moment.
        var shown: Fragment? = null
        awaitUntil {
            onActivity { activity -> shown = activity.supportFragmentManager.fragments.singleOrNull { it.isAdded && !it.isHidden } }
            shown != null
        }
        return shown!!
    }

    /**
     * Reads the menu JSON cached for a site and user. The key ends in the site id and the
     * signed-in uid 7, e.g. remote_main_menu_data_20001_7. Without a cached entry it returns an
     * empty string.
     */
    private fun cache(site: String) =
        AppContext.getContext().getSharedPreferences("remote_main_menu_data_${site}_7", Context.MODE_PRIVATE).getString("data", "")!!

    @After
    fun tearDown() {
        AccountManager.saveCookieBean(null)
        LiveRoomNotificationUtils.clearSelection()
        MenuDataSource.getDataFlow().value = null
        // The field is private and static, so it is cleared by reflection. Otherwise the previous
        // test's value would carry over.
        HomeBottomMenuHelper::class.java.getDeclaredField("mForcedUpdateOldTAG").apply { isAccessible = true }.set(null, null)
        server.shutdown()
    }

    @Test
    fun remoteMenusShowAreCachedTakeTheThemeColourAndATapShowsTheTab() {
        launch().use { scenario ->
            awaitText("T5")
            val domain = DoMainHostUtils.getDoMain()
            // A relative link is cached with the domain put in front, so /h5/act is stored as
            // <domain>/h5/act.
            assertTrue(cache("20001").contains("\"link\":\"$domain/h5/act\""))
            assertEquals("#112233", SiteInfoDataStore.getThemeColor())
            // the first tab is selected: its label is drawn in the server's theme colour
            scenario.onActivity { activity ->
                val bar = activity.binding.bottomMenuView
                // Draws the left third of the four-tab bar into a bitmap. Any pixel exactly equal
                // to opaque #112233 shows the first label took the theme colour.
                val pixels = Bitmap.createBitmap(bar.width / 3, bar.height, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }
                assertTrue((0 until pixels.width).any { x -> (0 until pixels.height).any { y -> pixels.getPixel(x, y) == 0xFF112233.toInt() } })
            }
            // Menu type 1 is the first tab, and it starts out shown as NativeHomeFragment.
            assertTrue(scenario.shownFragment() is NativeHomeFragment)

            compose.onNodeWithText("T5").performClick()
            val page = scenario.shownFragment() as WebPageFragment
            // The tapped tab's WebPageFragment loads the link with the domain in front.
            assertEquals("$domain/h5/act", shadowOf(page.webView()).lastLoadedUrl)

            // the Flutter tab shows the fragment added ahead; the keyboard hides the bar over it
            compose.onNodeWithText("T27").performClick()
            assertTrue(scenario.shownFragment() is FlutterFragment)
            scenario.onActivity { activity ->
                assertEquals(1, activity.supportFragmentManager.fragments.count { it is FlutterFragment })
                // Builds insets with only IME visibility set, so onApplyWindowInsets can be fed
                // directly without a real keyboard.
                val ime = { shown: Boolean -> WindowInsetsCompat.Builder().setVisible(WindowInsetsCompat.Type.ime(), shown).build() }
                activity.onApplyWindowInsets(activity.binding.root, ime(true))
                assertEquals(View.GONE, activity.binding.bottomMenuView.visibility)
                activity.onApplyWindowInsets(activity.binding.root, ime(false))
                assertEquals(View.VISIBLE, activity.binding.bottomMenuView.visibility)
            }
        }
    }

    @Test
    fun signingInAgainOrSwitchingTheSiteShowsTheTabsAgain() {
        launch().use { scenario ->
            awaitText("T5")
            // Kept so the test can check, by identity, that signing in again builds a new fragment
            // instead of reusing this one.
            val first = scenario.shownFragment()
            AccountManager.saveCookieBean(null)
            // Lets the sign-out be handled on its own before the new sign-in is saved.
            compose.waitForIdle()
            AccountManager.saveCookieBean(CookieBean(id = "7", token = "tok"))
            // the same menus (from the cache) with new tab pages
            assertTrue(scenario.shownFragment().let { it is NativeHomeFragment && it !== first })

            // another site, not cached yet, whose server menus are the same
            LiveRoomNotificationUtils.selectZbid("30001")
            // Site 30001 has no cache yet. Its menus must come from the server and be written
            // under its own key before the tabs show.
            awaitUntil { cache("30001").isNotEmpty() }
            awaitText("T5")
            assertTrue(scenario.shownFragment() is NativeHomeFragment)
        }
    }

    @Test
    fun aFailedMenuRequestKeepsTheCachedTabs() {
        // The first launch only fills the cache for site 20001; the scenario is closed when use
        // ends.
        launch().use { awaitText("T5") }
        val cached = cache("20001")
        // With the menu path removed, the dispatcher answers 404. paths is cleared so the wait
        // below sees only the second launch's request.
        replies.remove("/home/GetMainBottomMenuList")
        paths.clear()
        launch().use { scenario ->
            awaitUntil { paths.contains("/home/GetMainBottomMenuList") }
            // Gives the failed reply time to be handled before checking that neither the cache nor
            // the tabs changed.
            Thread.sleep(500)
            awaitText("T5")
            assertEquals(cached, cache("20001"))
            assertTrue(scenario.shownFragment() is NativeHomeFragment)
        }
    }

    @Test
    fun decorationOnShowsTheLocalMenus() {
        // With openDecoration true, the built-in local menu (首页, 我的) is shown and the remote menu
        // list is never requested.
        replies["/app/GetBottomNaviSetting"] = """{"openDecoration":true}"""
        launch().use { scenario ->
            awaitText("我的")
            compose.onNodeWithText("首页").assertExists()
            assertTrue(scenario.shownFragment() is NativeHomeFragment)
            compose.onNodeWithText("我的").performClick()
            assertTrue(scenario.shownFragment() is NativeMineFragment)
            assertFalse(paths.contains("/home/GetMainBottomMenuList"))
        }
    }

    @Test
    fun eachTabSwitchKeySelectsItsTabAboveOtherActivities() {
        // Nine menus (types 1, 2 and 101 to 107, each linked to /m/<type>), so every switch key
        // below has a tab to land on.
        replies["/home/GetMainBottomMenuList"] = menus(*arrayOf("1", "2", "101", "102", "103", "104", "105", "106", "107").map { it to "/m/$it" }.toTypedArray())
        launch().use { scenario ->
            awaitText("T107")
            // A second activity is opened on top. The switch events must finish it so that
            // HomeActivity's tab comes forward.
            val above = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            mapOf(
                "home" to ManageHomeFragment::class, "work" to ManageWorkbenchFragment::class,
                "business" to ManageBusinessFragment::class, "introduction" to ManageIntroductionFragment::class,
                "mine" to ManageMeFragment::class, "ShortPlay" to HomeShortVideoFragment::class,
                "PersonalCenter" to NativeMineFragment::class, "ShopMain" to NativeHomeFragment::class
            ).forEach { (key, tab) ->
                EventBus.post(MessageEvent(655377, key))
                // Each posted key must leave exactly its mapped fragment class shown. The key
                // doubles as the failure message.
                assertEquals(key, tab, scenario.shownFragment()::class)
            }
            assertTrue(above.isFinishing)
        }
    }

    @Test
    fun notSignedInShowsNoMenu() {
        launch(signedIn = false).use { scenario ->
            awaitUntil { SharedPrefsHelper.getString("BottomNaviGaSetting", "").isNotEmpty() }
            // Waits until the bottom navigation setting is stored, then idles so any menu would
            // already have been composed.
            compose.waitForIdle()
            // Signed out, there is no clickable node and no fragment, and the menu list is never
            // fetched.
            compose.onAllNodes(hasClickAction()).assertCountEquals(0)
            scenario.onActivity { assertTrue(it.supportFragmentManager.fragments.isEmpty()) }
            assertFalse(paths.contains("/home/GetMainBottomMenuList"))
        }
    }
}
