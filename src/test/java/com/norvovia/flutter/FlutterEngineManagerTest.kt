/*
 * Exercises the Flutter engine cache under Robolectric. Engines are keyed by a page spec's
 * engineId, created once, reused, and found again by FlutterFragmentFactory. It also checks the
 * bootstrap map handed to Dart, which is built from the saved account, the API domain and the
 * selected shop room. The preload request is checked too; it wraps engine creation in a Result.
 * Engines and the cookie live in process-wide singletons, so tearDown clears both to keep the
 * tests independent.
 */
package com.norvovia.flutter

import androidx.fragment.app.FragmentActivity
import app.live.notification.AccountManager
import app.live.notification.GsonHelper
import app.live.notification.LiveRoomNotificationUtils
import app.request.PreloadSortListRequest
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.navigation.FlutterFragmentFactory
import com.norvovia.flutter.navigation.FlutterPageSpecs
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import io.flutter.embedding.engine.FlutterEngineCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterEngineManagerTest {

    /**
     * Gives the engine manager an activity that is also a FlutterBridgeHost. It has no behaviour
     * of its own.
     */
    class HostActivity : FragmentActivity(), FlutterBridgeHost

    @After
    fun tearDown() {
        // FlutterEngineCache is a process singleton. Without this clear, engines from one test
        // would still be found by id in the next.
        FlutterEngineCache.getInstance().clear()
        AccountManager.saveCookieBean(null)
    }

    @Test
    fun sortListEngineIsCreatedOncePerSpecAndItsFragmentRunsOnIt() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val spec = FlutterPageSpecs.homeSortList(siteId = "9", userId = "7", isShopOpen = false)

        val engineId = FlutterEngineManager.getOrCreateFragmentEngineId(spec, activity)
        val engine = FlutterEngineCache.getInstance().get(engineId)!!
        // A second spec with the same site, user and shop flag gives the same id and the already
        // cached engine. Changing only the site from 9 to 10 below gives a different engine.
        assertEquals(engineId, FlutterEngineManager.getOrCreateFragmentEngineId(FlutterPageSpecs.homeSortList("9", "7", false), activity))
        assertSame(engine, FlutterEngineCache.getInstance().get(engineId))
        val otherSite = FlutterEngineManager.getOrCreateFragmentEngineId(FlutterPageSpecs.homeSortList("10", "7", false), activity)
        assertNotSame(engine, FlutterEngineCache.getInstance().get(otherSite))

        // The route reaches Dart in two ways: as the navigation channel's initial route, and
        // inside the single JSON string passed as the entrypoint arguments.
        assertEquals(spec.route, engine.navigationChannel.initialRoute)
        val args = GsonHelper.getGson().fromJson(engine.dartExecutor.dartEntrypointArgs!!.single(), Map::class.java)
        assertEquals(spec.route, args["route"])

        // createCached binds the fragment to the cached engine by id, so attaching it must run on
        // that same engine object.
        val fragment = FlutterFragmentFactory.createCached(engineId)
        activity.supportFragmentManager.beginTransaction().add(fragment, "sortList").commitNow()
        assertSame(engine, fragment.flutterEngine)
    }

    @Test
    fun bootstrapMapHoldsTheAccountAndPlainRoomInfoAndNullsForAbsentParts() {
        // apiBaseUrl below is expected without the trailing slash given here.
        DoMainHostUtils.setDoMain("https://api.example.test/")
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tk", vzid = "vz", shopId = "s1", isLive = true))
        // This is shared room state. The test resets it to null further down, before the
        // signed-out check.
        LiveRoomNotificationUtils.shopSwitchFlow.value = ShopSwitchBean(true, "88", "Shop")

        val map = FlutterEngineManager.createBootstrapContext("/r").toMap()
        assertEquals("loggedIn", map["authState"])
        assertEquals("https://api.example.test", map["apiBaseUrl"])
        assertEquals("/r", map["route"])
        // commonHeaders carries only the cookie's token and its id (as uid).
        assertEquals(mapOf("token" to "tk", "uid" to "7"), map["commonHeaders"])
        assertEquals(
            mapOf("id" to "7", "token" to "tk", "vzid" to "vz", "shopId" to "s1", "isLive" to true, "isDemo" to false),
            map["cookieBean"]
        )
        assertEquals(mapOf("isOpen" to true, "id" to "88", "name" to "Shop"), map["roomInfo"])

        // In the signed-out case, authState turns to loggedOut. The cookieBean and roomInfo keys
        // stay in the map with null values; they are not dropped.
        AccountManager.saveCookieBean(null)
        LiveRoomNotificationUtils.shopSwitchFlow.value = null
        val signedOut = FlutterEngineManager.createBootstrapContext("/r").toMap()
        assertEquals("loggedOut", signedOut["authState"])
        assertTrue(signedOut.containsKey("cookieBean") && signedOut["cookieBean"] == null)
        assertTrue(signedOut.containsKey("roomInfo") && signedOut["roomInfo"] == null)
    }

    @Test
    fun preloadReturnsTheEngineIdAndAFailureComesBackAsResultFailure() {
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "tk"))

        // Here preload runs on the test's main thread, so the engine starts. The Result holds the
        // same engineId that a homeSortList spec for site 9, user 7 and a closed shop produces.
        val result = runBlocking { PreloadSortListRequest("9").request() }
        assertEquals(FlutterPageSpecs.homeSortList("9", "7", false).engineId, result.getOrThrow())
        assertTrue(FlutterEngineCache.getInstance().contains(result.getOrThrow()))

        // an engine can only start on the main thread
        val failed = runBlocking(Dispatchers.Default) { PreloadSortListRequest("10").request() }
        // The thread error does not escape from request(). It comes back as a failed Result
        // carrying an IllegalStateException.
        assertTrue(failed.exceptionOrNull() is IllegalStateException)
    }
}
