/*
 * Checks how MineMenuRegistry turns a menu id, live id, domain and optional redirect into a
 * destination, and which icons it gives each id. The url helper returns just the destination's
 * URL, so null means the id produced no destination.
 */
package app.mine

import com.norvovia.R
import com.norvovia.bean.MineDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MineMenuRegistryTest {

    private val domain = "https://m.example.com"

    private fun url(menuId: Int, liveId: String = "123", redirect: String? = null, genUserId: String = "") =
        MineMenuRegistry.createDestination(menuId, liveId, domain, redirect, genUserId)?.url

    @Test
    fun relativePathsArePrefixedWithTheDomainAndOtherUrlsKeptAsTheyAre() {
        assertEquals("$domain/live/page/watchHistory?zbid=123", url(38))
        // A trailing slash on the domain does not produce a double slash.
        assertEquals("$domain/live/page/watchHistory?zbid=123", MineMenuRegistry.createDestination(38, "123", "$domain/")?.url)
        assertEquals("$domain/pages/a", url(38, redirect = "pages/a"))
        // absolute URLs (built-in or redirected) and drama: paths are not prefixed
        assertEquals(MineMenuRegistry.APP_DOWNLOAD_URL, url(22))
        assertEquals("https://other.example.com/x", url(38, redirect = "https://other.example.com/x"))
        // A drama: path is returned as is, with the destination id built as menu_ plus the menu
        // id.
        assertEquals(MineDestination("menu_75", "drama:collection"), MineMenuRegistry.createDestination(75, "123", domain))
    }

    @Test
    fun promotionCentreNeedsAGeneralizeUserId() {
        // Id 17 needs a generalize user id; empty or 0 yields no destination.
        assertEquals("$domain/plug-ins/#/generalize/g9?generalizeShopId=0", url(17, genUserId = "g9"))
        assertNull(url(17))
        assertNull(url(17, genUserId = "0"))
    }

    @Test
    fun specialIdsPlaceholderRoomAndUnknownIds() {
        assertEquals(MineDestination("menu_66", ""), MineMenuRegistry.createDestination(66, "123", domain))
        // Id 99 ignores the redirect and gets an empty URL.
        assertEquals(MineDestination("menu_99", ""), MineMenuRegistry.createDestination(99, "123", domain, "/ignored"))
        // With live id 75999 these two ids send zbid=0 rather than the live id.
        assertEquals("$domain/live/m/order/myorder?zbid=0&tpid=0&state=1", url(-6, liveId = "75999"))
        assertEquals("$domain/live/m/agent/index?zbid=0", url(77, liveId = "75999"))
        assertNull(url(1000))
    }

    @Test
    fun iconMaps() {
        assertEquals(R.drawable.ic_mine_weifukuan, MineMenuRegistry.getMenuIcon(-6))
        assertEquals(R.drawable.ic_mine_weifukuan_line_top, MineMenuRegistry.getMenuLineTopIcon(-6))
        assertEquals(R.drawable.ic_mine_saomahexiao, MineMenuRegistry.getMenuIcon(66))
        assertEquals(R.drawable.ic_mine_zitishezhi_line_top, MineMenuRegistry.getMenuLineTopIcon(99))
        // Ids 75 and 76 share one icon.
        assertEquals(MineMenuRegistry.getMenuIcon(75), MineMenuRegistry.getMenuIcon(76))
        // live entries have no line-top style; unknown ids have no icon
        assertNull(MineMenuRegistry.getMenuLineTopIcon(-7))
        assertNull(MineMenuRegistry.getMenuIcon(1000))
    }
}
