package app.live.notification

import kotlin.jvm.internal.Ref

/**
 * 处理复制文件进度（从90%到100%）。
 *
 * @param onProgress 可空的回调函数，接收复制进度的百分比。
 * @param progress 进度信息，包括已复制的字节数。
 * @param contentLength 总内容的长度（字节数）。
 */
fun handleCopyProgressUpperHalf(
    onProgress: ((Int) -> Unit)?,
    progress: Ref.LongRef,
    contentLength: Long
) = onProgress?.invoke(((progress.element.toFloat() / contentLength.toFloat() * 10).toInt() + 90))
