package database

/**
 * 视频下载任务的状态。
 *
 * 页面 JS 看到的是序号（ordinal）：getDownloadStatus 的返回值和 onDownloadStatus 推送里的 status。
 * 第一个是新任务的默认状态，未知的 key 也回 0。
 */
enum class DownloadStatus {
    /** 已加入，等待开始 */
    WAITING,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED
}
