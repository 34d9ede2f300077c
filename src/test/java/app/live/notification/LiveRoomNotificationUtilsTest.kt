/*
 * Exercises LiveRoomNotificationUtils' stored selection, per-account live list, settings fallback
 * and refresh flows, whose state lives outside the test instance. tearDown clears the selection
 * and the saved account, so no test sees another's selection or account. Flow checks use first()
 * under a 5 s timeout, so a missing emission fails instead of hanging.
 */
package app.live.notification

import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveRoomNotificationUtilsTest {

    @After
    fun tearDown() {
        LiveRoomNotificationUtils.clearSelection()
        AccountManager.saveCookieBean(null)
    }

    @Test
    fun selectZbidStoresItAndMovesSelectionAndZbidFlow() = runBlocking {
        // The revision is read first because earlier tests may have moved it; one selectZbid must
        // raise it by exactly 1.
        val before = LiveRoomNotificationUtils.selectionStateFlow.value.revision

        LiveRoomNotificationUtils.selectZbid("2001")

        assertEquals("2001", LiveRoomNotificationUtils.readFirstZbid())
        val selection = LiveRoomNotificationUtils.selectionStateFlow.value
        assertEquals("2001", selection.liveId)
        assertEquals(before + 1, selection.revision)
        withTimeout(5_000) { LiveRoomNotificationUtils.zbidFlow.first { it == "2001" } }
        // Makes the runBlocking block return Unit, which a JUnit test method needs.
        Unit
    }

    @Test
    fun addShopToLiveListPutsTheShopOnceAtTheHeadOfTheAccountsList() {
        // Lists are kept per saved account, here id 7.
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "t", vzid = "vz7"))
        listOf("B", "A", "C").forEach { LiveRoomNotificationUtils.addShopToLiveList(ShopSwitchBean(true, it, "shop$it")) }

        // Re-adding B with a new name and logo replaces its entry and moves it to the head: adding
        // B, A, C gives C, A, B, then B again gives B, C, A.
        LiveRoomNotificationUtils.addShopToLiveList(ShopSwitchBean(true, "B", "shopB2", "logo"))

        assertEquals(
            listOf(LiveItemBean("B", "shopB2", "logo"), LiveItemBean("C", "shopC"), LiveItemBean("A", "shopA")),
            LiveRoomNotificationUtils.loadLiveItems()
        )
        // another account has its own list
        AccountManager.saveCookieBean(CookieBean(id = "8", token = "t", vzid = "vz8"))
        assertTrue(LiveRoomNotificationUtils.loadLiveItems().isEmpty())
    }

    @Test
    fun storedSettingsFallBackToDefaultsWhenMissingOrCorrupt() {
        assertEquals(ShopSwitchBean(true), LiveRoomNotificationUtils.loadShopSwitch())
        // Unparsable stored JSON reads back as the default, same as no value.
        SharedPrefsHelper.putString("ShopSwitch", "{not json")
        assertEquals(ShopSwitchBean(true), LiveRoomNotificationUtils.loadShopSwitch())

        LiveRoomNotificationUtils.saveShopSwitch(ShopSwitchBean(false, "9", mallUrl = "https://m"))
        assertEquals(ShopSwitchBean(false, "9", mallUrl = "https://m"), LiveRoomNotificationUtils.loadShopSwitch())
    }

    @Test
    fun eachRefreshFlagEmitsOnItsOwnFlow() = runBlocking {
        AccountManager.saveCookieBean(CookieBean(id = "7", token = "t", shopId = "s1", isLive = false))
        // Both collectors start and yield lets them subscribe before the refresh calls, so first()
        // sees the values emitted after.
        val shopBound = async { LiveRoomNotificationUtils.shopBoundFlow.first() }
        val liveSupported = async { LiveRoomNotificationUtils.liveSupportedFlow.first() }
        yield()

        LiveRoomNotificationUtils.refreshShopBound()
        LiveRoomNotificationUtils.refreshLiveSupported()

        withTimeout(5_000) {
            // The values follow the saved cookie: shopId s1 gives true for shop bound, isLive
            // false gives false for live supported.
            assertEquals(true, shopBound.await())
            assertEquals(false, liveSupported.await())
        }
    }
}
