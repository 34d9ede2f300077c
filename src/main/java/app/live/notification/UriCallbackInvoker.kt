package app.live.notification

import android.net.Uri

/**
 * 调用文件成功回调的函数。
 *
 * @param onSuccess 可空的回调函数，当文件操作成功时被调用，提供文件的Uri。
 * @param uri 文件的Uri地址。
 */
fun invokeUriCallback(onSuccess: ((Uri) -> Unit)?, uri: Uri) = onSuccess?.invoke(uri)
