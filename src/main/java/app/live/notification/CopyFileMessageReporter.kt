package app.live.notification

/**
 * 报告文件复制失败的错误信息。
 *
 * @param onError 可空的回调函数，用于接收错误信息的字符串。
 */
fun reportCopyFileErrorMessage(onError: ((String) -> Unit)?) = onError?.invoke("copy file failure")
