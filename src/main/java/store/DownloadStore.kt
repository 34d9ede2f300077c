/*
 * Downloads videos to disk. Each task is persisted in DownloadDatabase, and its changes are
 * announced through DownloadRepository. save writes WAITING, builds a Range request from the
 * existing file length, and runs the blocking OkHttp call in an IO coroutine tracked in the
 * running map. That coroutine moves the task to DOWNLOADING, streams the body with throttled
 * progress updates, and then writes COMPLETED or FAILED. pause and delete first cancel the call
 * and wait for the coroutine to end, so their status is the last one written.
 */
package store

import android.content.Context
import android.content.Intent
import app.live.notification.LogUtils
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import database.DownloadStatus
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import repository.DownloadRepository

/**
 * 视频下载：任务存于 [DownloadDatabase]，用 OkHttp 下载到任务的 filePath，
 * 状态和进度的变化经 [DownloadRepository] 发出。
 * 继续下载时以 Range 请求从已下载的字节处接着下；服务器不支持时从头下载。
 */
object DownloadStore {

    private const val TAG = "DownloadStore"

    /** 进度写库、发出的最短间隔（ms） */
    private const val PROGRESS_INTERVAL = 300L

    /**
     * Pairs the call with its coroutine. Cancelling the call breaks a blocking read, and joining
     * the job waits until nothing more is written.
     */
    private class Running(val call: Call, val job: Job)

    private val client by lazy { OkHttpClient() }
    /**
     * SupervisorJob keeps one failed download from cancelling the others, and the IO dispatcher
     * suits the blocking reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by task id, with at most one active download per id.
     */
    private val running = ConcurrentHashMap<String, Running>()

    fun getAll(context: Context): List<DownloadTask> = DownloadDatabase.getInstance(context).getAllTasks()

    /**
     * 保存任务并开始（或继续）下载；该任务正在下载时什么也不做
     */
    fun save(context: Context, task: DownloadTask) {
        // A second save while the task is running changes nothing, not even the status.
        if (running.containsKey(task.id)) return
        val db = DownloadDatabase.getInstance(context)
        val repository = DownloadRepository.getInstance(db)
        // The task is reset to WAITING and persisted before the request, so collectors see WAITING
        // first.
        task.status = DownloadStatus.WAITING
        db.insertOrUpdate(task)
        repository.notifyStatus(task.id)

        // An unparseable URL marks the task FAILED immediately, and no job is started.
        val url = task.url.toHttpUrlOrNull() ?: return finish(db, repository, task, DownloadStatus.FAILED)
        val file = File(task.filePath)
        // Bytes already on disk become the resume offset. For example, 1048576 bytes sends "Range:
        // bytes=1048576-".
        val offset = if (file.exists()) file.length() else 0L
        val request = Request.Builder().url(url)
            .apply { if (offset > 0) header("Range", "bytes=$offset-") }
            .build()
        val call = client.newCall(request)
        lateinit var entry: Running
        // LAZY start keeps the body from running before the entry is in the map.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                download(db, repository, task, call, file, offset)
            } finally {
                // Removes only this entry, so the entry of a later save for the same id stays in
                // place.
                running.remove(task.id, entry)
            }
        }
        entry = Running(call, job)
        running[task.id] = entry
        // Started only after the map holds the entry, so stop can always find a running download.
        job.start()
    }

    private fun download(
        db: DownloadDatabase, repository: DownloadRepository, task: DownloadTask, call: Call, file: File, offset: Long
    ) {
        try {
            // Blocks the IO thread until headers arrive. use closes the response on every path.
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // 206：接着已有的字节写；200：服务器给了整个文件，从头写
                val start = if (response.code == 206) offset else 0L
                val body = response.body ?: throw IOException("empty body")
                task.downloadedSize = start
                // For example, offset 1000 with a 206 reply of Content-Length 500 gives a total of
                // 1500. An unknown length (-1) gives 0 until the end.
                task.totalSize = if (body.contentLength() >= 0) start + body.contentLength() else 0L
                task.status = DownloadStatus.DOWNLOADING
                db.updateProgress(task.id, task.downloadedSize, task.totalSize)
                db.updateStatus(task.id, DownloadStatus.DOWNLOADING)
                repository.notifyStatus(task.id)

                file.parentFile?.mkdirs()
                // Appends when resuming and truncates when the server restarted with a 200.
                FileOutputStream(file, start > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8 * 1024)
                    // Starting at 0 makes the first chunk report progress at once.
                    var lastNotify = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        task.downloadedSize += n
                        val now = System.currentTimeMillis()
                        // Database writes and events happen at most once per 300 ms. The bytes
                        // after the last report are saved by finish.
                        if (now - lastNotify >= PROGRESS_INTERVAL) {
                            lastNotify = now
                            db.updateProgress(task.id, task.downloadedSize, task.totalSize)
                            repository.notifyProgress(task)
                        }
                    }
                }
            }
            // When the length was unknown, the bytes received become the total, so a completed
            // task reports equal sizes.
            if (task.totalSize <= 0) task.totalSize = task.downloadedSize
            finish(db, repository, task, DownloadStatus.COMPLETED)
        } catch (e: IOException) {
            LogUtils.d(TAG, "download ${task.id}: ${e.message}")
            // 暂停、删除会取消请求，状态由它们写
            if (!call.isCanceled()) finish(db, repository, task, DownloadStatus.FAILED)
        }
    }

    /**
     * Writes progress and status together and then emits one status event. It is used both for the
     * final state and for an early failure.
     */
    private fun finish(db: DownloadDatabase, repository: DownloadRepository, task: DownloadTask, status: DownloadStatus) {
        task.status = status
        db.updateProgress(task.id, task.downloadedSize, task.totalSize)
        db.updateStatus(task.id, status)
        repository.notifyStatus(task.id)
    }

    /** 取消正在进行的下载，并等它停下（之后它不再写库） */
    private fun stop(id: String) {
        // Removing the entry first makes the job's own finally-removal a no-op. A task that is not
        // running returns at once.
        val entry = running.remove(id) ?: return
        entry.call.cancel()
        // Blocks the calling thread until the download coroutine has exited, so no DOWNLOADING or
        // FAILED write can follow the caller's status.
        runBlocking { entry.job.join() }
    }

    fun pause(context: Context, id: String) {
        stop(id)
        val db = DownloadDatabase.getInstance(context)
        // PAUSED is written even if nothing was running.
        db.updateStatus(id, DownloadStatus.PAUSED)
        DownloadRepository.getInstance(db).notifyStatus(id)
    }

    /** 删除任务和已下载的文件 */
    fun delete(context: Context, id: String) {
        stop(id)
        val db = DownloadDatabase.getInstance(context)
        // The file is removed before the row because the row holds its path. The notification
        // afterwards emits null.
        db.getTask(id)?.let { File(it.filePath).delete() }
        db.delete(id)
        DownloadRepository.getInstance(db).notifyStatus(id)
    }

    /** 打开下载列表页 */
    fun openDownloads(context: Context) {
        context.startActivity(Intent(context, DownloadActivity::class.java))
    }
}
