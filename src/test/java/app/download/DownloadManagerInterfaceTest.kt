/*
 * Drives the download flow end to end as a web page would: each test calls the JavaScript bridge
 * registered on a WebPageFragment's WebView, taps the bottom sheet that call shows, then checks
 * the stored tasks, the file on disk and the script pushed back to the page. A MockWebServer on
 * HTTPS serves one fixed 16 KiB body and answers an open-ended Range request with the rest from
 * its offset, so pause and resume can be traced byte for byte. Results arrive asynchronously, so
 * tests poll with idleUntil, which keeps running the main looper until a condition holds. tearDown
 * shuts the server and resets the database singleton so each test starts with an empty store.
 */
package app.download

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norvovia.R
import com.norvovia.ui.web.WebPageFragment
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import database.DownloadStatus
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.security.auth.x500.X500Principal
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.x509.X509V3CertificateGenerator
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import store.DownloadStore

@RunWith(RobolectricTestRunner::class)
class DownloadManagerInterfaceTest {

    companion object {
        /**
         * TLS for the loopback server: a self-signed certificate for localhost, made the JVM's
         * default trust store, which the app's OkHttpClient reads when it is built.
         */
        private val tls: SSLContext by lazy {
            // A fresh 256-bit EC key pair, made once per JVM because the lazy block runs once; it
            // signs the certificate and serves the handshake.
            val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
            val cert = X509V3CertificateGenerator().run {
                setSerialNumber(BigInteger.ONE)
                setIssuerDN(X500Principal("CN=localhost"))
                setSubjectDN(X500Principal("CN=localhost"))
                // The validity window runs from one hour before to one day after creation, so
                // small clock differences cannot make the certificate not yet valid or expired
                // during a run.
                setNotBefore(Date(System.currentTimeMillis() - 3_600_000))
                setNotAfter(Date(System.currentTimeMillis() + 86_400_000))
                setPublicKey(keys.public)
                setSignatureAlgorithm("SHA256withECDSA")
                // Hostname checks use the subject alternative names, not the CN, so both the host
                // name and the loopback address are listed to match whichever form the server URL
                // uses; false marks the extension non-critical.
                addExtension(Extension.subjectAlternativeName, false, GeneralNames(arrayOf(
                    GeneralName(GeneralName.dNSName, "localhost"), GeneralName(GeneralName.iPAddress, "127.0.0.1"))))
                generate(keys.private)
            }
            val password = "secret".toCharArray()
            // The trust store goes to a temp file because the javax.net.ssl properties take a
            // path; the file is removed at JVM exit.
            val trustStore = File.createTempFile("trust", ".p12").apply { deleteOnExit() }
            trustStore.outputStream().use {
                KeyStore.getInstance("PKCS12").apply { load(null) }.apply { setCertificateEntry("localhost", cert) }.store(it, password)
            }
            // These properties only reach trust managers created after this point; the server
            // field reads tls before activity and page are built, so any client the app makes
            // afterwards trusts this certificate.
            System.setProperty("javax.net.ssl.trustStore", trustStore.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "secret")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            // A separate key store carries the private key with its one-certificate chain for the
            // server side of the handshake.
            val keyStore = KeyStore.getInstance("PKCS12").apply { load(null) }
            keyStore.setKeyEntry("localhost", keys.private, password, arrayOf(cert))
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, password) }.keyManagers
            // Null trust managers and null random take the JDK defaults; only the server uses this
            // context.
            SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        }
    }

    /**
     * Byte i holds i truncated to a byte, so a missing, repeated or shifted range makes
     * assertArrayEquals fail.
     */
    private val bytes = ByteArray(16 * 1024) { it.toByte() }
    /**
     * When true, a full-body reply is sent in 1024-byte chunks every 50 ms, so the 16 KiB body
     * takes about 800 ms and a pause can land mid-transfer.
     */
    private var throttle = false

    /** Serves [bytes]; a Range request gets the rest from its offset (206). */
    private val server = MockWebServer().apply {
        // The second argument turns off tunnel-proxy mode; the server speaks TLS directly.
        useHttps(tls.socketFactory, false)
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A header bytes=1024- becomes offset 1024 and gets a 206 with the remaining 15360
                // bytes; with no Range header the whole body is sent, throttled if asked. Only the
                // open-ended bytes=N- form is parsed.
                val from = request.getHeader("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt()
                    ?: return MockResponse().setBody(Buffer().write(bytes))
                        .apply { if (throttle) throttleBody(1024, 50, TimeUnit.MILLISECONDS) }
                // Partial replies are never throttled, so a resumed download finishes quickly.
                return MockResponse().setResponseCode(206).setBody(Buffer().write(bytes, from, bytes.size - from))
            }
        }
        // Started at construction so server.url works in every test.
        start()
    }
    /**
     * The fragment is committed with commitNow so its WebView and registered bridge exist before
     * the next field reads them.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val page = WebPageFragment().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    /** The object the page's JS calls, as registered on its WebView. */
    private val bridge = shadowOf(page.webView()).getJavascriptInterface("DownloadManagerInterface") as DownloadManagerInterface

    @After
    fun tearDown() {
        // Closing the database and nulling its static instance makes the next test's getInstance
        // open a new database rather than reuse this one.
        server.shutdown()
        DownloadDatabase.getInstance(activity).close()
        ReflectionHelpers.setStaticField(DownloadDatabase::class.java, "instance", null)
    }

    /**
     * Up to 5 s of rounds: each runs queued main-looper work, such as results posted from other
     * threads, then sleeps 10 ms so those threads can progress; on timeout check throws
     * IllegalStateException.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** As the page calls it; then the main looper runs, as it does before a tap can reach the sheet. */
    private fun addDownload(key: String, url: String) {
        // The page sends one JSON string with key, url and title; key identifies the task to the
        // page and in later status queries.
        bridge.addDownload(JSONObject().put("key", key).put("url", url).put("title", "Clip").toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The most recent script evaluated on the WebView, which is how status pushes reach the page.
     */
    private fun lastPush() = shadowOf(page.webView()).lastEvaluatedJavascript

    /**
     * Builds the exact string a push evaluates: the JSON is quoted into a JS string literal and
     * status is the enum ordinal, so comparison by equality needs the same field order, url, key,
     * status.
     */
    private fun push(key: String, url: String, status: DownloadStatus) = "javascript:onDownloadStatus(" +
        JSONObject.quote(JSONObject().put("url", url).put("key", key).put("status", status.ordinal).toString()) + ")"

    @Test
    fun httpsDownloadStartsFromTheSheetSavesTheFileAndPushesCompletedThenTheListShowsIt() {
        val url = server.url("/clip.mp4").toString()
        addDownload("v1", url)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // The sheet shows the title from the payload and the start label before any tap.
        assertEquals(listOf("Clip", "开始下载"), listOf(sheet.text(R.id.tv_title), sheet.text(R.id.btn_start_download)))

        sheet.findViewById<TextView>(R.id.btn_start_download)!!.performClick()
        // The COMPLETED push is the signal that the download and the file write have ended.
        idleUntil { lastPush() == push("v1", url, DownloadStatus.COMPLETED) }

        val task = DownloadStore.getAll(activity).single()
        // The file is named by the task id with the .mp4 extension, under downloads in the app's
        // external files directory.
        assertEquals(File(activity.getExternalFilesDir(null), "downloads/${task.id}.mp4").path, task.filePath)
        assertArrayEquals(bytes, File(task.filePath).readBytes())
        // 16384 bytes are shown as 16.00KB, and the button switches to the downloaded label.
        assertEquals(listOf("16.00KB", "已下载"), listOf(sheet.text(R.id.tv_progress_info), sheet.text(R.id.btn_start_download)))
        assertEquals(DownloadStatus.COMPLETED.ordinal, bridge.getDownloadStatus("v1"))

        sheet.findViewById<TextView>(R.id.btn_view_downloads)!!.performClick()
        // The list activity is built from the intent the sheet's button started, so whatever that
        // intent carries reaches it.
        val list = Robolectric.buildActivity(DownloadActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val row = list.findViewById<RecyclerView>(R.id.rv_downloads).getChildAt(0)
        assertEquals(listOf("Clip", "下载完成", "16.00KB/16.00KB"), listOf(R.id.tv_title, R.id.tv_status, R.id.tv_size)
            .map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun httpUrlIsRefusedWithADialogAndCreatesNoTask() {
        // A plain http URL gets an alert in place of the sheet, and nothing is stored.
        addDownload("v1", "http://example.com/a.mp4")

        assertEquals("HTTP 链接不安全，暂不支持下载。请使用 HTTPS 链接。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(ShadowDialog.getShownDialogs().none { it is BottomSheetDialog })
        assertTrue(DownloadStore.getAll(activity).isEmpty())
    }

    @Test
    fun unfinishedTaskUnderTheKeyWithAnotherUrlIsRenamedAndPausedAndTheKeyBecomesUnknown() {
        // Seeds an unfinished task under key v1 whose URL differs from the one about to be added.
        DownloadDatabase.getInstance(activity).insertOrUpdate(DownloadTask(
            id = "old", key = "v1", title = "Old", cover = "", liveName = "", liveImg = "", duration = "",
            url = server.url("/old.mp4").toString(), filePath = File(activity.cacheDir, "old.mp4").path,
            status = DownloadStatus.DOWNLOADING, type = "", createdAt = 1
        ))

        addDownload("v1", server.url("/new.mp4").toString())

        val old = DownloadStore.getAll(activity).single()
        // The old row is kept but its key becomes v1, an underscore and 13 digits, which frees v1
        // for the new URL.
        assertTrue(old.key, old.key.matches(Regex("v1_\\d{13}")))
        assertEquals(DownloadStatus.PAUSED, old.status)
        assertEquals(DownloadStatus.PAUSED.ordinal, bridge.getDownloadStatus(old.key))
        // Nothing remains under v1, so the bridge reports 0 and the sheet offers a fresh start.
        assertEquals(0, bridge.getDownloadStatus("v1"))
        assertEquals("开始下载", (ShadowDialog.getLatestDialog() as BottomSheetDialog).text(R.id.btn_start_download))
    }

    @Test
    fun continueOnTheSheetOfAPausedTaskPushesItsCompletion() {
        val url = server.url("/clip.mp4").toString()
        // The partial file holds the first 1024 bytes, matching downloadedSize, so the file equals
        // bytes only if the resume fetches exactly the remaining 15360.
        val file = File(activity.cacheDir, "clip.mp4").apply { writeBytes(bytes.copyOf(1024)) }
        DownloadDatabase.getInstance(activity).insertOrUpdate(DownloadTask(
            id = "t1", key = "v1", title = "Clip", cover = "", liveName = "", liveImg = "", duration = "", url = url,
            filePath = file.path, status = DownloadStatus.PAUSED, type = "", createdAt = 1, totalSize = 16384, downloadedSize = 1024
        ))

        addDownload("v1", url)
        val button = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_start_download)
        // A paused task already on record gets the continue label instead of the start label.
        assertEquals("继续下载", button.text.toString())
        button.performClick()

        idleUntil { lastPush() == push("v1", url, DownloadStatus.COMPLETED) }
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun pauseAndResumeFromTheSheetContinueWithARangeRequest() {
        // Throttling keeps the first transfer running long enough for a pause to interrupt it.
        throttle = true
        val url = server.url("/clip.mp4").toString()
        addDownload("v1", url)
        val button = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_start_download)
        button.performClick()
        val file = File(DownloadStore.getAll(activity).single().filePath)
        // Waits for some bytes on disk so the pause cannot come before the first chunk.
        idleUntil { file.length() > 0 }

        // The same button pauses; the checks below run without idling the looper, so label, push
        // and status must already reflect the pause.
        button.performClick()
        val paused = file.length()
        assertEquals("继续下载", button.text.toString())
        assertEquals(push("v1", url, DownloadStatus.PAUSED), lastPush())
        assertEquals(DownloadStatus.PAUSED.ordinal, bridge.getDownloadStatus("v1"))
        assertTrue(paused < bytes.size)
        // The first recorded request is the full download, sent with no Range header.
        assertNull(server.takeRequest().getHeader("Range"))

        // A third tap resumes, and the label changes to the pause prompt at once.
        button.performClick()
        assertEquals("点击暂停", button.text.toString())
        idleUntil { lastPush() == push("v1", url, DownloadStatus.COMPLETED) }
        // The resume asks from exactly the paused file length, e.g. bytes=4096- after 4 KiB, and
        // the 206 remainder completes the file.
        assertEquals("bytes=$paused-", server.takeRequest().getHeader("Range"))
        assertArrayEquals(bytes, file.readBytes())
    }
}
