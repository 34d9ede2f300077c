/*
 * Single SQLite table of download tasks behind a process-wide singleton. Writes go through
 * writableDatabase keyed by task id. Reads go through one query helper that maps each row back to
 * a DownloadTask, ordered by created_at descending. Status is stored by enum name and restored
 * with valueOf, and null text columns read back as empty strings.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norvovia.videoCache.utils.DownloadTask

/**
 * 视频下载任务表（SQLite），一个应用一个实例
 */
class DownloadDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "video_download.db", null, 1) {

    companion object {
        private const val TABLE = "download_task"

        @Volatile
        private var instance: DownloadDatabase? = null

        /**
         * Double-checked locking on the volatile field; the application context keeps the helper
         * from holding an Activity.
         */
        fun getInstance(context: Context): DownloadDatabase =
            instance ?: synchronized(this) {
                instance ?: DownloadDatabase(context.applicationContext).also { instance = it }
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (id TEXT PRIMARY KEY, task_key TEXT NOT NULL, title TEXT, cover TEXT, " +
                "live_name TEXT, live_img TEXT, duration TEXT, url TEXT NOT NULL, file_path TEXT NOT NULL, " +
                "status TEXT NOT NULL, type TEXT, created_at INTEGER, total_size INTEGER, downloaded_size INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** 全部任务，新的在前 */
    fun getAllTasks(): List<DownloadTask> = query(null, null)

    fun getTask(id: String): DownloadTask? = query("id = ?", arrayOf(id)).firstOrNull()

    /** 新任务插入，已有同 id 的任务整行替换 */
    fun insertOrUpdate(task: DownloadTask) {
        // CONFLICT_REPLACE deletes the old row with the same id and inserts this one.
        writableDatabase.insertWithOnConflict(TABLE, null, task.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** 按 id 更新任务的全部字段 */
    fun update(task: DownloadTask): Int =
        writableDatabase.update(TABLE, task.toValues(), "id = ?", arrayOf(task.id))

    /**
     * Changes only the status, and other columns stay as stored.
     */
    fun updateStatus(id: String, status: DownloadStatus) {
        writableDatabase.update(TABLE, ContentValues().apply { put("status", status.name) }, "id = ?", arrayOf(id))
    }

    /**
     * Writes both sizes together; an id with no row updates nothing.
     */
    fun updateProgress(id: String, downloadedSize: Long, totalSize: Long) {
        val values = ContentValues().apply {
            put("downloaded_size", downloadedSize)
            put("total_size", totalSize)
        }
        writableDatabase.update(TABLE, values, "id = ?", arrayOf(id))
    }

    fun delete(id: String) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(id))
    }

    /**
     * generateSequence stops at the first null, which comes once moveToNext returns false. use
     * closes the cursor after toList has read every row.
     */
    private fun query(selection: String?, args: Array<String>?): List<DownloadTask> =
        readableDatabase.query(TABLE, null, selection, args, null, null, "created_at DESC").use { c ->
            generateSequence { if (c.moveToNext()) c.toTask() else null }.toList()
        }

    /**
     * valueOf throws IllegalArgumentException for a status name not in DownloadStatus, so renaming
     * a constant breaks reading rows already stored.
     */
    private fun Cursor.toTask() = DownloadTask(
        id = text("id"),
        key = text("task_key"),
        title = text("title"),
        cover = text("cover"),
        liveName = text("live_name"),
        liveImg = text("live_img"),
        duration = text("duration"),
        url = text("url"),
        filePath = text("file_path"),
        status = DownloadStatus.valueOf(text("status")),
        type = text("type"),
        createdAt = getLong(getColumnIndexOrThrow("created_at")),
        totalSize = getLong(getColumnIndexOrThrow("total_size")),
        downloadedSize = getLong(getColumnIndexOrThrow("downloaded_size"))
    )

    /**
     * A NULL column becomes an empty string, while a missing column throws.
     */
    private fun Cursor.text(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""

    /**
     * Column names here must match those in onCreate and toTask.
     */
    private fun DownloadTask.toValues() = ContentValues().apply {
        put("id", id)
        put("task_key", key)
        put("title", title)
        put("cover", cover)
        put("live_name", liveName)
        put("live_img", liveImg)
        put("duration", duration)
        put("url", url)
        put("file_path", filePath)
        put("status", status.name)
        put("type", type)
        put("created_at", createdAt)
        put("total_size", totalSize)
        put("downloaded_size", downloadedSize)
    }
}
