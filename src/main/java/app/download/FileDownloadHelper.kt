/*
 * Downloads a file from a URL after the storage-write permission is granted, then opens it in
 * another app through a view intent. Control runs from downloadAndOpen to the permission callback,
 * then to downloadFile, then to FileDownloader's success callback, and finally to openFile. The
 * last step hands the stored name to openFile so the MIME type can be inferred from its extension.
 * User messages are shown as toasts, several of them launched in the activity's lifecycleScope.
 * getFileName supplies a name from the URL's last path segment, or a timestamp-based fallback.
 */
package app.download

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import permissionitem.PermissionItem
import com.norvovia.R
import app.live.notification.FileDownloader
import app.live.notification.LogUtils
import app.live.notification.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.PermissionHelper
import java.io.File

object FileDownloadHelper {

    /**
     * Prefix for every LogUtils entry written by this helper.
     */
    const val tag = "FileDownloadHelper ==>"
    const val fileProviderSuffix = ".fileprovider"

    /**
     * 请求所有必需权限，并自动执行下载和打开操作。
     * @param activity 宿主 Activity。
     * @param fileUrl 要下载的文件 URL。
     */
    fun downloadAndOpen(activity: FragmentActivity, fileUrl: String?) {
        LogUtils.log(tag, "downloadAndOpen fileUrl = $fileUrl")
        // A null or empty URL only shows a toast and returns, so no permission prompt or download
        // happens.
        if (fileUrl.isNullOrEmpty()) {
            activity.lifecycleScope.launch {
                ToastHelper.show("文件链接不能为空")
            }
            return
        }

        // 2. 请求权限
        PermissionHelper.request(activity)
            .permissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .item(PermissionItem(activity.getString(R.string.writePermission_permission_request)))
            .onResult { _, allGranted ->
                if (allGranted) {
                    // 3. 权限已授予，开始下载
                    activity.downloadFile(fileUrl)
                }
            }
    }

    /**
     * Declared as a FragmentActivity extension so lifecycleScope and the openFile call both use
     * the same activity.
     */
    private fun FragmentActivity.downloadFile(fileUrl: String) {
        val fileName = getFileName(fileUrl)
        // 生成一个唯一的文件名
        val uniqueFileName = "${System.currentTimeMillis()}_$fileName"
        LogUtils.log(tag, "downloadAndOpen fileName = $uniqueFileName")

        lifecycleScope.launch(Dispatchers.Main) {
            ToastHelper.show("开始下载...")
        }

        FileDownloader.download(
            scope = lifecycleScope,
            fileUrl = fileUrl,
            fileName = uniqueFileName,
            onSuccess = { uri ->
                // 5. 下载成功，打开文件
                ToastHelper.show("保存成功：$uri")
                openFile(this, uri, uniqueFileName)
            },
            onFailure = { message ->
                lifecycleScope.launch {
                    ToastHelper.show("下载失败：$message")
                }
            }
        )
    }

    /**
     * 打开指定的文件。
     * @param activity 宿主 Activity。
     * @param uri 要打开的文件 URI，非 content URI 会通过 FileProvider 转换。
     * @param fileName 文件名，用于推断 MIME 类型。
     */
    fun openFile(activity: FragmentActivity, uri: Uri, fileName: String) {
        try {
            // 1. 获取 MIME 类型
            var type = FileDownloader.getMediaType(fileName)
            // An empty result falls back to the wildcard type, so any installed viewer can match
            // the intent.
            if (type.isEmpty()) {
                type = "*/*"
            }

            var fileUri = uri
            // Non-content URIs are turned into a content URI under the authority
            // "<packageName>.fileprovider". getUriForFile throws if the file lies outside the
            // paths the provider exposes, and the catch below handles that.
            if (uri.scheme != "content") {
                val path = uri.path
                // A URI without a path returns silently, with no toast shown.
                if (path == null) {
                    return
                }
                val file = File(path)

                fileUri = FileProvider.getUriForFile(
                    activity,
                    activity.packageName + fileProviderSuffix,
                    file
                )
            }

            // 3. 创建 Intent
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // 使用 content URI
                setDataAndType(fileUri, type)
                // 授予目标应用读取 URI 的权限
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // 4. 启动 Intent
            activity.startActivity(intent)
        } catch (e: Exception) {
            // 捕获如找不到应用处理该 Intent 的错误
            e.printStackTrace()
            // This catch covers both a missing handler app and FileProvider failures, and it shows
            // the exception message to the user.
            activity.lifecycleScope.launch {
                ToastHelper.show("无法打开文件：${e.message}")
            }
        }
    }

    /**
     * 从 URL 中提取文件名。
     */
    fun getFileName(url: String): String {
        return try {
            Uri.parse(url).lastPathSegment?.let {
                if (it.isNotEmpty() && it.contains(".")) {
                    it
                } else null
            } ?: "file_${System.currentTimeMillis()}" // 默认文件名
        } catch (e: Exception) {
            e.printStackTrace()
            "file_${System.currentTimeMillis()}"
        }
    }
}
