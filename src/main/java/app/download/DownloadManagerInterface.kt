/*
 * Bridges a web page's JavaScript to the app's download store: the page calls addDownload,
 * getDownloadStatus and openDownloadPage, and status changes flow back to it through
 * onDownloadStatus. addDownload parses the page's JSON and rejects plain-HTTP links. It reconciles
 * the request with any stored task that has the same key, then shows a bottom sheet whose start
 * button calls back into a local function to resume or create the task. Creating or resuming adds
 * the key to watchedKeys and starts one collector on the repository status flow, so pushTaskStatus
 * forwards only watched keys. The sheet runs its own Main-dispatcher scope for progress and
 * completion updates, and cancels it on dismiss.
 */
package app.download

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.StatFs
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.live.notification.LogUtils

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tencent.smtt.sdk.WebView
import com.norvovia.R
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.ui.web.tbs.BaseTbsWebViewFragment
import com.norvovia.videoCache.ui.DownloadActivity
import com.norvovia.videoCache.utils.DownloadTask
import com.norvovia.viewmodel.BaseWebViewViewModel

import store.DownloadStore
import repository.DownloadRepository
import database.DownloadDatabase
import database.DownloadStatus
import webbridge.WebBridgeHolder

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Holds the fragment only weakly, so every access goes through fragmentRef.get() and returns early
 * or skips work once the fragment has been collected.
 */
class DownloadManagerInterface(
    fragment: Fragment
) {
    companion object {
        private const val TAG = "DownloadManagerInterface ==>"
    }

    private val fragmentRef = WeakReference(fragment)
    /**
     * Set by the first startStatusCollect that reaches launch; while non-null it stops later calls
     * from starting a second collector.
     */
    private var collectJob: Job? = null

    // 记录当前 JS/WebView 订阅的视频 key，只推送这些视频的状态
    private val watchedKeys = mutableSetOf<String>()

    // 懒加载持有的 activity
    private val activityLazy: Lazy<FragmentActivity?> = lazy {
        // Evaluated once, on the first getActivity call; if the fragment has no activity at that
        // moment, null is cached and every later getActivity also returns null.
        fragmentRef.get()?.activity
    }

    /**
     * 开始收集下载状态变化，推送给前端
     */
    fun startStatusCollect() {
        // If the activity or fragment is missing, collectJob stays null, so a later call can still
        // start the collector.
        if (collectJob == null) {
            val activity = getActivity() ?: return
            val repository =
                DownloadRepository.getInstance(DownloadDatabase.getInstance(activity))
            // lifecycleScope runs on the main dispatcher and cancels this collector when the
            // fragment is destroyed, so pushes to the WebView stop with it.
            collectJob = fragmentRef.get()?.lifecycleScope?.launch {
                // Null emissions are dropped; every other task goes to pushTaskStatus, which
                // filters by watchedKeys.
                repository.statusFlow().collect { task ->
                    task?.let {
                        pushTaskStatus(it)
                    }
                }
            }
        }
    }

    /**
     * 获取 WebView ViewModel
     */
    fun getWebViewModel(): BaseWebViewViewModel? {
        val fragment = getFragment() ?: return null
        // ViewModelProvider scoped to the fragment returns the same instance on repeated calls for
        // that fragment.
        return ViewModelProvider(fragment)[BaseWebViewViewModel::class.java]
    }

    /**
     * 拿到 WebView / WebBridgeHolder
     */
    fun getWebBridgeHolder(): WebBridgeHolder? {
        val fragment = getFragment()
        // Null unless the fragment is a BaseWebViewFragment; notifyJavascript then skips the
        // system WebView.
        return if (fragment is BaseWebViewFragment) fragment.getWebBridgeHolder() else null
    }

    /**
     * 拿到 X5 WebView
     */
    fun getTbsWebView(): WebView? {
        val fragment = getFragment()
        // Null unless the fragment is a BaseTbsWebViewFragment; notifyJavascript then skips the X5
        // WebView.
        return if (fragment is BaseTbsWebViewFragment) fragment.getWebView() else null
    }

    @JavascriptInterface
    fun addDownload(jsonParam: String) {
        LogUtils.d(TAG, "addDownload: $jsonParam")
        val activity = getActivity() ?: return

        try {
            val json = JSONObject(jsonParam)
            // Missing fields become empty strings, except title, which falls back to a fixed
            // default text.
            val url = json.optString("url", "")
            val key = json.optString("key", "")
            val title = json.optString("title", "\u89c6\u9891\u4e0b\u8f7d")
            val cover = json.optString("cover", "")
            val liveImg = json.optString("liveImg", "")
            val liveName = json.optString("liveName", "")
            val duration = json.optString("duration", "")
            val type = json.optString("type", "")

            // An empty URL only logs; no dialog is shown and no task is touched.
            if (url.isEmpty()) {
                LogUtils.d(TAG, "URL \u4e3a\u7a7a\uff0c\u65e0\u6cd5\u4e0b\u8f7d")
                return
            }

            // 安全校验：拒绝 HTTP 链接
            if (url.startsWith("http://")) {
                // The dialog is posted to the UI thread because this method runs off the main
                // thread; the method returns without creating or changing any task.
                fragmentRef.get()?.activity?.runOnUiThread {
                    AlertDialog.Builder(activity)
                        .setTitle("\u5b89\u5168\u63d0\u793a")
                        .setMessage("HTTP \u94fe\u63a5\u4e0d\u5b89\u5168\uff0c\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d\u3002\u8bf7\u4f7f\u7528 HTTPS \u94fe\u63a5\u3002")
                        .setPositiveButton("\u786e\u5b9a", null)
                        .show()
                }
                return
            }

            // 先检查是否已存在相同 key 的任务
            val existingTask = DownloadStore.getAll(activity).find { it.key == key }
            var currentTask: DownloadTask? = null

            // Three outcomes: a completed task whose file is gone is deleted; an unfinished task
            // with a different URL is renamed and paused; anything else is reused as is, including
            // a completed task whose file still exists.
            if (existingTask != null) {
                // 检查是否已完成但文件被删除
                if (existingTask.status == DownloadStatus.COMPLETED && !File(existingTask.filePath).exists()) {
                    // 已完成但文件已删除：删除旧任务，后面创建新任务
                    DownloadStore.delete(activity, existingTask.id)
                    currentTask = null
                } else {
                    // 区分"key存在但url变化"
                    if (existingTask.status != DownloadStatus.COMPLETED && existingTask.url != url) {
                        // With key "v1" and a paused task for an older URL, the old task becomes
                        // "v1_<millis>", so key lookups, getDownloadStatus and status pushes now
                        // refer only to the new task.
                        val newKey = "${key}_${System.currentTimeMillis()}"
                        existingTask.key = newKey
                        // 更新数据库中的旧任务
                        DownloadDatabase.getInstance(activity).update(existingTask)
                        // 暂停旧任务
                        DownloadStore.pause(activity, existingTask.id)
                        LogUtils.d(TAG, "addDownload: key\u5b58\u5728\u4f46url\u53d8\u5316\uff0c\u65e7\u4efb\u52a1key\u6539\u4e3a${newKey}\uff0c\u6682\u505c\u65e7\u4efb\u52a1\uff0c\u521b\u5efa\u65b0\u4efb\u52a1")
                        currentTask = null // 强制后续创建新任务
                    } else {
                        // 复用已有任务
                        currentTask = existingTask
                    }
                }
            }

            // At this point currentTask is either null (create a new task) or the task to reuse.
            LogUtils.d(TAG, "addDownload >>> existing: $currentTask")

            // 显示下载确认 BottomSheet
            fragmentRef.get()?.activity?.let { uiActivity ->
                uiActivity.runOnUiThread {

                    // Captures currentTask, url, key and the other parsed fields; the sheet passes
                    // true only from its fallback button branch, and false returns null with no
                    // side effects.
                    fun createOrResumeTask(shouldResume: Boolean): DownloadTask? {
                        if (!shouldResume) return null

                        val task = currentTask
                        // Resumes only a task with the same URL that is not completed; any other
                        // case, including a reused completed task, goes on to create a new one.
                        if (task != null && task.url == url && task.status != DownloadStatus.COMPLETED) {
                            // url 未变，继续恢复
                            DownloadStore.save(activity, task)
                            // Subscribing the key before starting the collector lets this task's
                            // status changes reach the page.
                            watchedKeys.add(key)
                            startStatusCollect()
                            fragmentRef.get()?.activity?.runOnUiThread { showDownloadSuccessToast(activity) }
                            return task
                        } else {
                            // 没有可恢复的任务（url 已变或旧任务已完成），创建新任务
                            val taskId = System.currentTimeMillis().toString() + "_" + url.hashCode()
                            val newTask = DownloadTask(
                                id = taskId,
                                key = key,
                                title = title,
                                cover = cover,
                                liveName = liveName,
                                liveImg = liveImg,
                                duration = duration,
                                url = url,
                                filePath = buildDownloadFilePath(
                                    activity,
                                    taskId,
                                    url
                                ),
                                status = DownloadStatus.WAITING,
                                type = type,
                                createdAt = System.currentTimeMillis()
                            )
                            DownloadStore.save(activity, newTask)
                            watchedKeys.add(key)
                            startStatusCollect()
                            fragmentRef.get()?.activity?.runOnUiThread { showDownloadSuccessToast(activity) }
                            return newTask
                        }
                    }

                    // currentTask sets the sheet's initial state; the callback reference lets the
                    // sheet create or resume the task only when the user presses start.
                    showDownloadBottomSheet(
                        context = activity,
                        title = title,
                        cover = cover,
                        key = key,
                        url = url,
                        liveImg = liveImg,
                        liveName = liveName,
                        duration = duration,
                        task = currentTask,
                        callback = ::createOrResumeTask
                    )
                }
            }
        } catch (e: Exception) {
            // Catches JSON parse errors and anything thrown before the sheet is posted; the
            // callback runs later from a click, outside this try.
            LogUtils.d(TAG, "addDownload \u5f02\u5e38: ${e.message}")
        }
    }

    /**
     * Returns the DownloadStatus ordinal of the first task with this key, or 0 when there is no
     * activity or no such task; reordering the enum changes the numbers the page receives.
     */
    @JavascriptInterface
    fun getDownloadStatus(key: String): Int {
        LogUtils.d(TAG, "getDownloadStatus $key")
        val activity = getActivity() ?: return 0
        val tasks = DownloadStore.getAll(activity)
        val task = tasks.find { it.key == key }
        LogUtils.d(TAG, "getDownloadStatus ${task?.status?.ordinal}")
        return task?.status?.ordinal ?: 0
    }

    /**
     * 打开下载页面
     */
    @JavascriptInterface
    fun openDownloadPage() {
        val activity = getActivity() ?: return
        // Opens DownloadActivity from the fragment's activity; if no activity is available,
        // nothing happens.
        val intent = Intent(activity, DownloadActivity::class.java)
        activity.startActivity(intent)
    }

    // ==================== 辅助函数 ====================
    private fun getFragment(): Fragment? {
        return fragmentRef.get()
    }

    /**
     * 显示下载成功提示
     */
    private fun showDownloadSuccessToast(context: Context) {
        val toast = Toast(context)
        // Inflated with a null parent, so the toast shows the layout's own root view.
        val toastView = LayoutInflater.from(context).inflate(R.layout.toast_download_success, null)
        toast.view = toastView
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0) // 居中显示
        toast.show()
    }

    /**
     * 获取可用内存（格式化字符串）
     */
    fun getAvailableStorageText(context: Context): String {
        return try {
            // Reads free space on the external storage root and formats it; any exception yields a
            // dash instead.
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            DownloadTask.formatSize(stat.availableBytes)
        } catch (_: Exception) {
            "\u2014"
        }
    }

    fun buildDownloadFilePath(context: Context, taskId: String, url: String): String {
        // Files go under the app-specific external files directory, in a "downloads" folder
        // created on first use.
        val downloadsDir = File(context.getExternalFilesDir(null), "downloads")
        if (!downloadsDir.exists()) {
            downloadsDir.mkdirs()
        }

        // 根据 URL 后缀确定扩展名
        val extension = when {
            url.endsWith(".mp4", ignoreCase = true) -> "mp4"
            url.endsWith(".mp3", ignoreCase = true) -> "mp3"
            url.endsWith(".m4a", ignoreCase = true) -> "m4a"
            url.endsWith(".mov", ignoreCase = true) -> "mov"
            url.endsWith(".avi", ignoreCase = true) -> "avi"
            else -> "mp4"
        }

        // For example "<millis>_<hash>.mp4" inside the downloads folder.
        val fileName = "$taskId.$extension"
        return File(downloadsDir, fileName).absolutePath
    }

    /**
     * 获取 Activity
     */
    fun getActivity(): FragmentActivity? {
        return activityLazy.value
    }

    /**
     * 推送任务状态到前端
     */
    fun pushTaskStatus(task: DownloadTask) {
        val taskKey = task.key
        // Tasks with an empty key are never pushed to the page.
        if (taskKey.isEmpty()) return
        // 只推送 JS/WebView 订阅的指定视频状态
        if (watchedKeys.contains(taskKey)) {
            val json = JSONObject().apply {
                put("url", task.url)
                put("key", taskKey)
                put("status", task.status.ordinal)
            }
            notifyJavascript(json.toString())
        }
    }

    /**
     * 通知 JavaScript
     */
    fun notifyJavascript(jsonParam: String) {
        LogUtils.d(TAG, "onDownloadStatus $jsonParam")
        // JSONObject.quote turns the JSON text into a JS string literal, so {"key":"v1"} arrives
        // as onDownloadStatus("{\"key\":\"v1\"}") and the page must parse it.
        val script =
            "javascript:onDownloadStatus(${JSONObject.quote(jsonParam)})"

        // 通知原生 WebView
        val webBridgeHolder = getWebBridgeHolder()
        // evaluateJavascript must run on the UI thread; the callers shown here are the
        // lifecycleScope collector and click handlers, which both run on main.
        webBridgeHolder?.getWebViewHolder()?.getWebView()?.evaluateJavascript(script, null)

        // 也通知 X5 WebView（如果有）
        val tbsWebView = getTbsWebView()
        tbsWebView?.evaluateJavascript(script, null)
    }

    /**
     * 显示下载确认 BottomSheet
     */
    fun showDownloadBottomSheet(
        context: Context,
        title: String,
        cover: String,
        key: String,
        url: String,
        liveImg: String,
        liveName: String,
        duration: String,
        task: DownloadTask?,
        callback: (shouldResume: Boolean) -> DownloadTask?
    ) {
        // Builds the confirm sheet, sets its initial state from task, wires the buttons and starts
        // collectors that live until the sheet is dismissed.
        val view =
            LayoutInflater.from(context).inflate(R.layout.bottom_sheet_download_confirm, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvProgressInfo = view.findViewById<TextView>(R.id.tv_progress_info)
        val tvStatus = view.findViewById<TextView>(R.id.tv_status)
        val tvAvailable = view.findViewById<TextView>(R.id.tv_available)
        val ivCover = view.findViewById<ImageView>(R.id.iv_cover)
        val btnViewDownloads = view.findViewById<TextView>(R.id.btn_view_downloads)
        val btnStartDownload = view.findViewById<TextView>(R.id.btn_start_download)
        // Replaced by the callback's return value after start, so later pause and resume clicks
        // act on the created or resumed task.
        var currentTask: DownloadTask? = task

        // An empty title falls back to liveName.
        tvTitle.text = if (title.isNotEmpty()) title else liveName
        tvAvailable.text = "\u53ef\u7528\u5185\u5b58 ${getAvailableStorageText(context)}"

        // cover takes priority over liveImg; with neither, the image keeps the layout's default.
        if (cover.isNotEmpty()) {
            Glide.with(context).load(cover)
                .placeholder(R.drawable.moren_pic)
                .error(R.drawable.moren_pic)
                .into(ivCover)
        } else if (liveImg.isNotEmpty()) {
            Glide.with(context).load(liveImg)
                .placeholder(R.drawable.moren_pic)
                .error(R.drawable.moren_pic)
                .into(ivCover)
        }

        // 初始化状态显示
        when (currentTask?.status) {
            DownloadStatus.COMPLETED -> {
                // currentTask is non-null here, because its status matched.
                tvProgressInfo.text = currentTask!!.formattedTotalSize
                tvStatus.text = "\u2713 \u4e0b\u8f7d\u5b8c\u6210"
                tvStatus.setTextColor(context.getColor(R.color.download_complete))
                tvStatus.visibility = View.VISIBLE
                btnStartDownload.text = "\u5df2\u4e0b\u8f7d"
                btnStartDownload.background = context.getDrawable(R.drawable.bg_f5f6f7_radius_30)
                btnStartDownload.setTextColor(context.getColor(android.R.color.darker_gray))
            }

            DownloadStatus.DOWNLOADING -> {
                val sizeText = currentTask!!.formattedTotalSize
                val downloadedText = currentTask!!.formattedDownloadedSize
                tvProgressInfo.text = "$downloadedText/$sizeText"
                tvStatus.text = "\u4e0b\u8f7d\u4e2d"
                tvStatus.setTextColor(context.getColor(R.color.download_status_blue))
                tvStatus.visibility = View.VISIBLE
                btnStartDownload.text = "\u70b9\u51fb\u6682\u505c"
                btnStartDownload.background =
                    context.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStartDownload.setTextColor(context.getColor(android.R.color.white))
            }

            DownloadStatus.PAUSED -> {
                val sizeText = currentTask!!.formattedTotalSize
                val downloadedText = currentTask!!.formattedDownloadedSize
                tvProgressInfo.text = "$downloadedText/$sizeText"
                tvStatus.text = "\u5df2\u6682\u505c"
                tvStatus.setTextColor(context.getColor(R.color.download_pause))
                tvStatus.visibility = View.VISIBLE
                btnStartDownload.text = "\u7ee7\u7eed\u4e0b\u8f7d"
                btnStartDownload.background =
                    context.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStartDownload.setTextColor(context.getColor(android.R.color.white))
            }

            else -> {
                // Covers a null task and any status not handled above, such as WAITING; pressing
                // the button here goes through the callback.
                tvProgressInfo.text = "\u2014"
                tvStatus.visibility = View.GONE
                btnStartDownload.text = "\u5f00\u59cb\u4e0b\u8f7d"
                btnStartDownload.background =
                    context.getDrawable(R.drawable.shape_btn_theme_r16)
                btnStartDownload.setTextColor(context.getColor(android.R.color.white))
            }
        }

        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.setCanceledOnTouchOutside(true)

        // 查看下载页面
        btnViewDownloads.setOnClickListener {
            bottomSheetDialog.dismiss()
            // Dismissing first stops the sheet's collectors before the downloads screen opens.
            DownloadStore.openDownloads(context)
        }

        // 开始下载/暂停/继续
        btnStartDownload.setOnClickListener {
            // Clicks are routed by the button's current text, so each label set elsewhere in this
            // method must match one of these branches exactly; any other text falls through to the
            // callback branch.
            val btnText = btnStartDownload.text.toString()
            when (btnText) {
                "\u5df2\u4e0b\u8f7d" -> bottomSheetDialog.dismiss()
                "\u70b9\u51fb\u6682\u505c" -> {
                    // 立即暂停
                    currentTask?.let {
                        // The UI and the page are updated right away with PAUSED, without waiting
                        // for the status flow to report it.
                        DownloadStore.pause(context, it.id)
                        val sizeText = it.formattedTotalSize
                        val downloadedText = it.formattedDownloadedSize
                        tvProgressInfo.text = "$downloadedText/$sizeText"
                        tvStatus.text = "\u5df2\u6682\u505c"
                        tvStatus.setTextColor(context.getColor(R.color.download_pause))
                        tvStatus.visibility = View.VISIBLE
                        btnStartDownload.text = "\u7ee7\u7eed\u4e0b\u8f7d"
                        btnStartDownload.background =
                            context.getDrawable(R.drawable.shape_btn_theme_r16)
                        btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                        // 通知前端
                        val json = JSONObject().apply {
                            put("url", it.url)
                            put("key", it.key)
                            put("status", DownloadStatus.PAUSED.ordinal)
                        }
                        notifyJavascript(json.toString())
                    }
                }

                "\u7ee7\u7eed\u4e0b\u8f7d" -> {
                    // 立即恢复
                    currentTask?.let {
                        // Resuming goes through save, the same call createOrResumeTask uses for an
                        // unfinished task, and like it subscribes the key so status pushes reach JS.
                        DownloadStore.save(context, it)
                        watchedKeys.add(it.key)
                        startStatusCollect()
                        val sizeText = it.formattedTotalSize
                        val downloadedText = it.formattedDownloadedSize
                        tvProgressInfo.text = "$downloadedText/$sizeText"
                        tvStatus.text = "\u4e0b\u8f7d\u4e2d"
                        tvStatus.setTextColor(context.getColor(R.color.download_status_blue))
                        tvStatus.visibility = View.VISIBLE
                        btnStartDownload.text = "\u70b9\u51fb\u6682\u505c"
                        btnStartDownload.background =
                            context.getDrawable(R.drawable.shape_btn_theme_r16)
                        btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                        // 通知前端
                        val json = JSONObject().apply {
                            put("url", it.url)
                            put("key", it.key)
                            put("status", DownloadStatus.DOWNLOADING.ordinal)
                        }
                        notifyJavascript(json.toString())
                    }
                }

                else -> {
                    // callback(true) returns the resumed or new task; the UI switches to the
                    // downloading state before any progress arrives, and progressFlow then
                    // replaces the placeholder text.
                    currentTask = callback(true)
                    tvProgressInfo.text = "\u4e0b\u8f7d\u4e2d"
                    tvStatus.text = "\u4e0b\u8f7d\u4e2d"
                    tvStatus.setTextColor(context.getColor(R.color.download_status_blue))
                    tvStatus.visibility = View.VISIBLE
                    btnStartDownload.text = "\u70b9\u51fb\u6682\u505c"
                    btnStartDownload.background =
                        context.getDrawable(R.drawable.shape_btn_theme_r16)
                    btnStartDownload.setTextColor(context.getColor(android.R.color.white))
                }
            }
        }
        bottomSheetDialog.show()

        // 启动协程监听下载进度与状态，弹窗关闭时取消
        val job = Job()
        // This scope is separate from the fragment's lifecycle and is cancelled only by the
        // dismiss listener below.
        val scope = CoroutineScope(job + Dispatchers.Main)
        bottomSheetDialog.setOnDismissListener { scope.cancel() }

        scope.launch {
            val db = DownloadDatabase.getInstance(context)
            val repository: DownloadRepository = DownloadRepository.getInstance(db)

            // 实时进度监听
            launch {
                repository.progressFlow().collect { task: DownloadTask? ->
                    if (task != null && task.key == key && task.status == DownloadStatus.DOWNLOADING) {
                        val sizeText = task.formattedTotalSize
                        val downloadedText = task.formattedDownloadedSize
                        tvProgressInfo.text = "$downloadedText/$sizeText"
                    }
                }
            }

            // 状态监听：下载完成时更新界面
            launch {
                repository.statusFlow().collect { task: DownloadTask? ->
                    if (task != null && task.key == key) {
                        // Re-reads the database and ignores the event unless a task with this key
                        // still exists; only COMPLETED changes the sheet.
                        val allTasks: List<DownloadTask> = db.getAllTasks()
                        if (allTasks.any { it.key == key }) {
                            when (task.status) {
                                DownloadStatus.COMPLETED -> {
                                    val totalSize = task.formattedTotalSize
                                    tvProgressInfo.text = totalSize
                                    tvStatus.text = "\u2713 \u4e0b\u8f7d\u5b8c\u6210"
                                    tvStatus.setTextColor(context.getColor(R.color.download_complete))
                                    tvStatus.visibility = View.VISIBLE
                                    btnStartDownload.text = "\u5df2\u4e0b\u8f7d"
                                    btnStartDownload.background =
                                        context.getDrawable(R.drawable.bg_f5f6f7_radius_30)
                                    btnStartDownload.setTextColor(context.getColor(android.R.color.darker_gray))
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
            // 两个子协程会在 scope.cancel 时自动停止，无需再显式 cancel
        }
    }

}
