/*
 * Tests FileDownloadHelper.downloadAndOpen and FileDownloader.download against a local
 * MockWebServer, with Robolectric's content resolver capturing what is written to the MediaStore
 * Downloads collection. The first insert is expected at row 1, and an in-memory stream registered
 * for that URI receives the saved bytes. Tests wait with idleUntil, which idles the main looper
 * until a condition holds or 5 s pass. One test lowers SDK_INT to reach the permission path, so
 * tearDown sets it back to 35 for the tests after it.
 */
package app.download

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.AppContext
import app.live.notification.FileDownloader
import com.norvovia.R
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FileDownloadHelperTest {

    private val server = MockWebServer().apply { start() }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val bytes = ByteArray(10 * 1024) { it.toByte() }
    /** MediaStore row that Robolectric's resolver hands out for the first insert */
    private val savedUri = Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1")
    /**
     * Registered before any download so writes to savedUri land in memory where the tests can
     * compare them.
     */
    private val saved = ByteArrayOutputStream().also {
        shadowOf(AppContext.getContext().contentResolver).registerOutputStream(savedUri, it)
    }

    @After
    fun tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        server.shutdown()
    }

    /**
     * Same polling as elsewhere: idle, sleep 10 ms, give up with IllegalStateException after 5 s.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun downloadAndOpenSavesToDownloadsAndOpensTheFileWithItsType() {
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))

        FileDownloadHelper.downloadAndOpen(activity, server.url("/files/report.pdf").toString())
        // The helper ends by starting a viewer activity, so its appearance means the download and
        // save are done.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(savedUri, intent.data)
        assertEquals("application/pdf", intent.type)
        // The read grant lets the opened app read the MediaStore row.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(bytes, saved.toByteArray())
        // Exactly one insert; the display name keeps the URL's file name after a prefix and an
        // underscore, and RELATIVE_PATH places it in Download.
        val values = shadowOf(AppContext.getContext().contentResolver).insertStatements.single().contentValues
        assertTrue(values.getAsString(MediaStore.Downloads.DISPLAY_NAME).endsWith("_report.pdf"))
        assertEquals("Download", values.getAsString(MediaStore.Downloads.RELATIVE_PATH))
    }

    @Test
    fun downloaderReportsProgressFrom0To100AndItsFailureMessages() {
        val progress = CopyOnWriteArrayList<Int>()
        val failures = CopyOnWriteArrayList<String>()
        var uri: Uri? = null
        // Local helper so each call reuses the same collectors and only the path changes.
        fun download(path: String) = FileDownloader.download(
            activity.lifecycleScope, server.url(path).toString(), "a.bin",
            onSuccess = { uri = it }, onFailure = { failures += it }, onProgress = { progress += it }
        )
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        download("/a.bin")
        idleUntil { uri != null }
        assertEquals(savedUri, uri)
        // Progress starts at 0, ends at 100 and never goes down, since the list must equal its
        // sorted copy.
        assertEquals(0, progress.first())
        assertEquals(100, progress.last())
        assertEquals(progress.sorted(), progress)

        // A 500 status and an empty body each end in onFailure with their own message; each wait
        // finishes before the next request, so the order of failures is fixed.
        server.enqueue(MockResponse().setResponseCode(500))
        download("/missing.bin")
        idleUntil { failures.size == 1 }
        server.enqueue(MockResponse().setBody(""))
        download("/empty.bin")
        idleUntil { failures.size == 2 }
        assertEquals(listOf("download file failure!", "body is empty!"), failures)
    }

    @Test
    fun emptyUrlOnlyToasts() {
        // An empty URL stops at a toast: no permission request and no request reaches the server.
        FileDownloadHelper.downloadAndOpen(activity, "")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("文件链接不能为空", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun deniedStoragePermissionDownloadsNothing() {
        // before Android 10 the public Downloads folder needs the storage permission
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)

        // At SDK 28 the helper requests the permission and adds a tip TextView to the content view
        // while it waits.
        FileDownloadHelper.downloadAndOpen(activity, server.url("/files/report.pdf").toString())
        val request = shadowOf(activity).lastRequestedPermission
        val tip = activity.getString(R.string.writePermission_permission_request)
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        assertTrue((0 until content.childCount).any { (content.getChildAt(it) as? TextView)?.text == tip })

        // The denial is delivered straight to the activity with the request's own code and
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Sleeping then idling lets any work the denial started finish before checking that the
        // tip is gone and no request was sent.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, content.childCount)
        assertEquals(0, server.requestCount)
    }
}
