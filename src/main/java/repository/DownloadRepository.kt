/*
 * Broadcasts download-task changes to collectors through two hot SharedFlows, with one repository
 * per database. Status events re-read the task from the database, so a deleted task arrives as
 * null. Progress events carry the live task object that the downloader keeps mutating.
 */
package repository

import com.norvovia.videoCache.utils.DownloadTask
import database.DownloadDatabase
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 下载任务的变化：DownloadStore 每次改了任务就通知这里。
 * 状态变化从库里读出任务发出，null 表示该任务已不在库中（已删除）。
 */
class DownloadRepository private constructor(private val db: DownloadDatabase) {

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first check
         * in getInstance.
         */
        @Volatile
        private var instance: DownloadRepository? = null

        /**
         * A different database replaces the singleton. Collectors of the previous instance's flows
         * then receive nothing further.
         */
        fun getInstance(db: DownloadDatabase): DownloadRepository =
            instance?.takeIf { it.db === db } ?: synchronized(this) {
                // This second check inside the lock stops two threads from each creating an
                // instance for the same database.
                instance?.takeIf { it.db === db } ?: DownloadRepository(db).also { instance = it }
            }
    }

    /**
     * There is no replay, so a collector sees only events emitted after it subscribes. The buffer
     * of 64 with DROP_OLDEST means tryEmit never suspends or fails. A slow collector loses the
     * oldest events, and events with no subscriber are discarded.
     */
    private val status = MutableSharedFlow<DownloadTask?>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val progress = MutableSharedFlow<DownloadTask?>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** 任务状态变化（等待、下载中、暂停、完成、失败、删除） */
    fun statusFlow(): Flow<DownloadTask?> = status

    /** 下载中的进度变化 */
    fun progressFlow(): Flow<DownloadTask?> = progress

    fun notifyStatus(id: String) {
        // This reads the row at emit time. After db.delete it emits null.
        status.tryEmit(db.getTask(id))
    }

    /**
     * 发出正在下载的任务对象本身（不是快照）：收集者读到的是处理时的进度和状态，
     * 排在完成通知之后处理的进度事件看到的已是 COMPLETED。
     */
    fun notifyProgress(task: DownloadTask) {
        progress.tryEmit(task)
    }
}
