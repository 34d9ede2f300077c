/*
 * Stand-in for the app's backend server, which can't be had here: an okhttp MockWebServer on
 * loopback that answers each request path from a JSON file in stubs/backend/data/ (the path
 * without its leading slash, "/" replaced by "_", plus ".json"; e.g. /site/GetSiteInfo ->
 * site_GetSiteInfo.json), and 404 for paths without a file. Point the app at url() through
 * DoMainHostUtils.setDoMain.
 */
package stubs.backend

import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class StubBackend(private val dataDir: File = File("stubs/backend/data")) {

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath.orEmpty().trim('/').replace('/', '_')
                val file = File(dataDir, "$path.json")
                return if (path.isNotEmpty() && file.isFile) {
                    MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(file.readText())
                } else {
                    MockResponse().setResponseCode(404)
                }
            }
        }
    }

    fun start() = server.start(InetAddress.getLoopbackAddress(), 0)

    /** Base URL of the running server, without a trailing slash (as DoMainHostUtils keeps it). */
    fun url(): String = server.url("/").toString().trimEnd('/')

    fun shutdown() = server.shutdown()
}
