package app.live.notification

/**
 * 报告响应体为空的错误。
 *
 * 如果onError不为null，则调用它并传递错误信息。
 *
 * @param onError 可空的回调函数，用于接收错误信息。
 */
fun reportEmptyBody(onError: ((String) -> Unit)?) = onError?.invoke("body is empty!")
