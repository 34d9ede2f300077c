/*
 * Robolectric Compose test for ChannelCardItem. It renders two channels in a LazyRow, checks which
 * name and info texts appear, and confirms that tapping a card starts WebPageActivity with the
 * channel's link.
 */
package app.cydalix

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.font.FontWeight
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.ChannelConfigBean
import com.norvovia.ui.web.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelCardItemTest {

    /**
     * Order 0 puts this rule outside the compose rule, so it wraps the rule's whole setup and
     * teardown.
     */
    @get:Rule(order = 0)
    val pump = SnapshotPumpRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun showsTheNameAndInfoAndATapOpensTheChannel() {
        val channels = listOf(
            ChannelBean(name = "raw", nameValue = "Shown", topicCount = 3, viewCount = 9, link = "https://example.com/c/1"),
            ChannelBean(name = "Plain", nameValue = " "),
        )
        val card = ChannelCardItem(
            channels, null, 8, rule.activity, "test", 1f, ColorPainter(Color.Gray),
            false, FontWeight.Normal, true, ChannelConfigBean(showViewCount = false),
        )
        rule.setContent { LazyRow { items(channels.size) { card.Content(this, it) } } }

        rule.onNodeWithText("Plain").assertExists()
        // topicCount 3 is expected as the text "3个话题".
        rule.onNodeWithText("3个话题").assertExists()
        rule.onNodeWithText("Shown").assertExists().performClick()
        // Robolectric records the started intent instead of launching the activity, so its target
        // and extra can be read.
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, started.component?.className)
        assertEquals("https://example.com/c/1", started.getStringExtra(WebPageActivity.EXTRA_URL))
    }
}
