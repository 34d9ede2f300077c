/*
 * Downloads a URL with OkHttp on the IO dispatcher into a file in the cache directory. It then
 * copies that file into the public Downloads folder and delivers the resulting Uri on the main
 * thread. Progress comes in two stages: the network read drives the lower range and the copy
 * drives the upper range. Both stages use LongRef counters that are updated after every 8 KB
 * chunk. Each failure path calls a report function with onFailure and returns, and any thrown
 * exception is caught and reported. The cache file is deleted after every copy attempt.
 */
package app.live.notification

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.AppContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.internal.Ref

/**
 * 文件下载：先下载到缓存目录（进度 0-90%），再复制到公共下载目录（进度 90-100%），
 * 成功后在主线程回调文件 Uri（Android 10 起为 MediaStore 的 content Uri）。
 */
object FileDownloader {

    /**
     * One client, built on first download, is reused for every later download.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * @param scope 下载所在的协程作用域
     * @param fileUrl 文件地址
     * @param fileName 保存的文件名
     * @param onSuccess 成功回调（主线程）
     * @param onFailure 失败回调，参数为错误信息
     * @param onProgress 进度回调，0-100
     */
    fun download(
        scope: CoroutineScope,
        fileUrl: String,
        fileName: String,
        onSuccess: ((Uri) -> Unit)?,
        onFailure: ((String) -> Unit)?,
        onProgress: ((Int) -> Unit)? = null
    ) {
        // An empty URL or file name fails at once on the calling thread, and nothing is launched.
        if (fileUrl.isEmpty()) {
            reportEmptyUrl(onFailure)
            return
        }
        if (fileName.isEmpty()) {
            reportEmptyFileName(onFailure)
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                // execute blocks, which is why the work runs on Dispatchers.IO; use closes the
                // response on every exit path.
                client.newCall(Request.Builder().url(fileUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        reportDownloadFailure(onFailure)
                        // return@launch ends the whole coroutine, skipping the copy and the
                        // success callback.
                        return@launch
                    }
                    val body = response.body
                    // A zero length counts as an empty body; OkHttp reports an unknown length as
                    // -1, which is rejected next because progress needs a total.
                    if (body == null || body.contentLength() == 0L) {
                        reportEmptyBody(onFailure)
                        return@launch
                    }
                    val contentLength = body.contentLength()
                    if (contentLength < 0) {
                        reportEmptyContentLength(onFailure)
                        return@launch
                    }
                    // The temporary file takes fileName inside the cache directory, so an earlier
                    // file with that name is reused and overwritten by outputStream.
                    val tempFile = File(AppContext.getContext().cacheDir, fileName)
                    if (!tempFile.exists() && !tempFile.createNewFile()) {
                        reportCreateFileFailure(onFailure)
                        return@launch
                    }
                    val downloaded = Ref.LongRef()
                    // Reporting once before the loop gives an initial progress value at zero
                    // bytes.
                    handleDownloadProgressLowerHalf(onProgress, downloaded, contentLength)
                    body.byteStream().use { input ->
                        tempFile.outputStream().use { output ->
                            input.copyTo(output, downloaded) { handleDownloadProgressLowerHalf(onProgress, downloaded, contentLength) }
                        }
                    }
                    // copyToDownloads reports its own failures and returns null, in which case no
                    // success callback follows.
                    val uri = copyToDownloads(tempFile, fileName, onFailure, onProgress)
                    // The cache copy is removed whether or not the public copy succeeded.
                    tempFile.delete()
                    if (uri != null) {
                        // Only the success callback is switched to Main, so the UI can be touched
                        // from it.
                        withContext(Dispatchers.Main) { invokeUriCallback(onSuccess, uri) }
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request, the streams or the copy ends up here and is
                // passed to onFailure.
                reportExceptionMessage(onFailure, e)
            }
        }
    }

    /** 按扩展名取 MIME 类型，未知时为空字符串 */
    fun getMediaType(fileName: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase()).orEmpty()

    /** 复制到公共下载目录，返回其 Uri；失败时报告并返回 null */
    private fun copyToDownloads(source: File, fileName: String, onFailure: ((String) -> Unit)?, onProgress: ((Int) -> Unit)?): Uri? {
        // total is the cache file's size, the denominator for the copy's progress.
        val total = source.length()
        val copied = Ref.LongRef()
        val copy = { output: OutputStream ->
            source.inputStream().use { it.copyTo(output, copied) { handleCopyProgressUpperHalf(onProgress, copied, total) } }
        }
        // From Android 10 the file is inserted into Downloads through MediaStore without a file
        // path; older versions write into the public directory directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = AppContext.getContext().contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            // insert returns null when the provider refuses the row, which ends the copy with a
            // failure report.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri == null) {
                reportCopyFileFailure(onFailure)
                return null
            }
            val output = resolver.openOutputStream(uri)
            if (output == null) {
                reportCopyFileError(onFailure)
                return null
            }
            // use closes the MediaStore stream once the copy finishes.
            output.use(copy)
            return uri
        }
        // getExternalStoragePublicDirectory is deprecated from Android 10 but is only reached
        // below it.
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Creates Downloads when it is missing; if that fails, it reports and returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            reportCopyFileErrorMessage(onFailure)
            return null
        }
        // An existing file with the same name in Downloads is overwritten.
        val target = File(dir, fileName)
        target.outputStream().use(copy)
        return Uri.fromFile(target)
    }

    /**
     * Adds each chunk's byte count to progress and calls onChunk after every write, so callers can
     * compute percentages from a shared counter. read returns -1 at end of stream, which ends the
     * loop.
     */
    private inline fun InputStream.copyTo(output: OutputStream, progress: Ref.LongRef, onChunk: () -> Unit) {
        val buffer = ByteArray(8 * 1024)
        var read = read(buffer)
        while (read >= 0) {
            output.write(buffer, 0, read)
            progress.element += read
            onChunk()
            read = read(buffer)
        }
    }
}
