/*
 * Row model for a video download. formatSize renders byte counts in binary units with two
 * decimals, and the formatted properties recompute from the current sizes on each read.
 */
package com.norvovia.videoCache.utils

import database.DownloadStatus
import java.util.Locale

/**
 * 一条视频下载任务（存于 DownloadDatabase）
 *
 * @param key 页面给的视频标识，JS 以它查询状态、接收状态推送
 * @param filePath 下载到的本地文件
 * @param status 下载中由下载线程更新，界面线程读取
 * @param totalSize 文件总字节数，未知为 0
 * @param downloadedSize 已下载的字节数
 */
data class DownloadTask(
    val id: String,
    var key: String,
    val title: String,
    val cover: String,
    val liveName: String,
    val liveImg: String,
    val duration: String,
    val url: String,
    val filePath: String,
    @Volatile var status: DownloadStatus = DownloadStatus.WAITING,
    val type: String,
    val createdAt: Long,
    var totalSize: Long = 0,
    var downloadedSize: Long = 0
) {
    val formattedTotalSize: String get() = formatSize(totalSize)

    val formattedDownloadedSize: String get() = formatSize(downloadedSize)

    companion object {
        /** 字节数显示为 B/KB/MB/GB */
        fun formatSize(bytes: Long): String = when {
            // Example: 1536 bytes is 1536/1024 = 1.50KB, and 1023 stays 1023B. Locale.US keeps a
            // dot as the decimal separator.
            bytes >= 1L shl 30 -> String.format(Locale.US, "%.2fGB", bytes / (1L shl 30).toDouble())
            bytes >= 1L shl 20 -> String.format(Locale.US, "%.2fMB", bytes / (1L shl 20).toDouble())
            bytes >= 1L shl 10 -> String.format(Locale.US, "%.2fKB", bytes / (1L shl 10).toDouble())
            else -> "${bytes}B"
        }
    }
}
