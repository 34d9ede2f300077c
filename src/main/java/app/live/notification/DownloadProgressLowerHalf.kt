package app.live.notification

import kotlin.jvm.internal.Ref

/**
 * 处理下载进度（从0%到90%）。
 *
 * @param onProgress 可空的回调函数，用于接收进度更新。
 * @param progress 当前已下载的字节数。
 * @param contentLength 总内容的字节数。
 */
fun handleDownloadProgressLowerHalf(
    onProgress: ((Int) -> Unit)?,
    progress: Ref.LongRef,
    contentLength: Long
) = onProgress?.invoke(((progress.element.toFloat() / contentLength.toFloat() * 90).toInt()))
