package app.live.notification

/**
 * 报告复制文件失败的错误。
 *
 * 调用者可以提供一个回调函数来接收错误信息。
 *
 * @param onError 可空的回调函数，用于接收错误信息的简要描述。
 */
fun reportCopyFileError(onError: ((String) -> Unit)?) = onError?.invoke("copy file failure!")
