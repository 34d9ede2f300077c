/*
 * Wraps one lazily created network API in a singleton so callers can run each request as a suspend
 * call. Every public function follows the same path: switch to Dispatchers.IO, call the matching
 * endpoint, pass the response through withFailureMessage, and turn ordinary exceptions into a
 * returned error value with toRequestErrorResponse. Cancellation is rethrown rather than returned,
 * so a cancelled caller stops instead of receiving an error result.
 */
package quavomex

import app.live.notification.LiveRoomNotificationUtils
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

object QuavomexManager {

    /**
     * The API object is built on the first request, not when the object loads; Kotlin's default
     * lazy is synchronized, so concurrent first calls still create only one instance.
     */
    private val apiLazy = lazy {
        createApi()
    }

    /**
     * Each access reads the same lazy value, so all requests share one API instance.
     */
    private val api
        get() =  apiLazy.value

    private fun createApi(): QuavomexApi {
        return NetWorkHttpManager.create(QuavomexApi::class.java)
    }


    //region网络
    suspend fun queryNames(keyword: String) = withContext(Dispatchers.IO) {
        try {
            // The zbId is read each time the query runs, so every search uses whatever
            // readFirstZbid returns at that moment.
            val map = hashMapOf(
                "zbId" to LiveRoomNotificationUtils.readFirstZbid(),
                "names" to keyword
            )
            api.queryNames(map).withFailureMessage()
        } catch (e: CancellationException) {
            // Without this rethrow, the general catch below would swallow cancellation and return
            // an error response to a caller that should have stopped.
            throw e
        } catch (e: Exception) {
            // If the coroutine was cancelled while the request failed with some other exception,
            // this throws CancellationException instead of reporting that failure.
            ensureActive()
            // Other failures become a returned value rather than a thrown exception, so callers
            // inspect the result for errors instead of wrapping the call in try/catch.
            e.toRequestErrorResponse()
        }
    }

    suspend fun postData(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        try {
            api.postData(map).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun reportUnlock(
        bean: QuavomexReportUnlockData
    ) = withContext(Dispatchers.IO) {
        try {
            api.reportUnlock(bean).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun uploadRecords(
        bean: UpdateRecordsBean
    ) = withContext(Dispatchers.IO) {
        try {
            api.uploadRecords(bean).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }


    suspend fun getSign() = withContext(Dispatchers.IO) {
        try {
            api.getSign().withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getIdList() = withContext(Dispatchers.IO) {
        try {
            api.getIdList().withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getPointsConfig(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        try {
            api.getPointsConfig(map).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getShortPlayList(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        try {
            api.getShortPlayList(map).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
    /**
     * Unlike the map-taking requests above, this accepts a read-only Map, so callers can pass an
     * immutable map.
     */
    suspend fun searchShortPlays(map: Map<String, String>) = withContext(Dispatchers.IO) {
        try {
            api.searchShortPlays(map).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }
//endregion

}
