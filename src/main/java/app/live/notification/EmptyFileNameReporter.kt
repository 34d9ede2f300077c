package app.live.notification

/**
 * 报告文件名为空的错误。
 *
 * 如果onError不为null，则调用它并传递错误信息。
 *
 * @param onError 可空的回调函数，用于接收错误信息。
 */
fun reportEmptyFileName(onError: ((String) -> Unit)?) = onError?.invoke("fileName is empty!")
