package app.live.notification

/**
 * 报告异常信息。
 *
 * 如果onError不为null，则调用它并传递异常信息。
 *
 * @param onError 可空的回调函数，用于接收异常信息。
 * @param e 异常对象。
 */
fun reportExceptionMessage(onError: ((String) -> Unit)?, e: Exception) = onError?.invoke("$e")
