/*
 * The start: runs the app on this machine the way a device would run it, under Robolectric (real
 * pixels through its native graphics mode). It does the host's part and no more: starts the
 * stand-in backend (StubBackend) on loopback, points the app's server setting at it, signs in
 * through the app's own cookie request, launches HomeActivity (the launcher), taps each bottom
 * tab and writes a screenshot of each to target/start-tab-<n>.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (the name keeps it out of Surefire's default test includes).
 */
package stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.live.notification.AccountManager
import app.request.requestCookie
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.DoMainHostUtils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = StubBackend().apply { start() }
        DoMainHostUtils.setDoMain(backend.url())
        val signIn = runBlocking { requestCookie(hashMapOf()) }
        check(signIn.isSuccess) { "sign-in failed: ${signIn.msg}" }
        AccountManager.saveCookieBean(signIn.dataBean)

        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            // the tabs: clickable nodes inside the bottom menu bar (the pages may have their own)
            var barTop = 0f
            scenario.onActivity { barTop = IntArray(2).also(it.binding.bottomMenuView::getLocationInWindow)[1].toFloat() }
            val tabs = { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.boundsInWindow.top >= barTop } }
            compose.waitUntil(10_000) { tabs().isNotEmpty() }
            for ((i, tab) in tabs().withIndex()) {
                compose.onNode(SemanticsMatcher("tab $i") { it.id == tab.id }).performClick()
                compose.waitForIdle()
                scenario.onActivity { activity ->
                    val root = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    root.draw(Canvas(bitmap))
                    File("target/start-tab-$i.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("StartApp: wrote target/start-tab-$i.png")
            }
        }
        backend.shutdown()
    }
}
