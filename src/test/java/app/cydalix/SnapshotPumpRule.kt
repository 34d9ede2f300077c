package app.cydalix

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Compose's GlobalSnapshotManager applies state written outside composition through
 * AndroidUiDispatcher.Main, one per JVM. When a Robolectric test ends with that dispatcher's
 * callback still queued, Robolectric drops the queue and the dispatcher stays stuck for every later
 * test: such writes never apply and the compose rule never gets idle. This rule applies them
 * itself while the test runs (outermost rule), then drains the main looper.
 */
class SnapshotPumpRule : ExternalResource() {
    private var handle: ObserverHandle? = null

    override fun before() {
        val main = Handler(Looper.getMainLooper())
        var posted = false
        handle = Snapshot.registerGlobalWriteObserver {
            if (!posted) {
                posted = true
                main.post { posted = false; Snapshot.sendApplyNotifications() }
            }
        }
    }

    override fun after() {
        handle?.dispose()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
