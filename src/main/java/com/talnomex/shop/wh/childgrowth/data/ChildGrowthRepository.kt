/*
 * Keeps child growth records as one JSON list in records.json under the app's private child_growth
 * folder, and copies picked media into a media subfolder beside it. Each change rereads the whole
 * file under the lock, edits the list in memory and rewrites it whole. getAll sets the unreadable
 * flag, and save checks it right after its own read; delete also removes the record's media file.
 */
package com.talnomex.shop.wh.childgrowth.data

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import app.live.notification.GsonHelper
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID

class ChildGrowthRepository(context: Context) {

    private val appContext = context.applicationContext
    /**
     * Guards the file and the unreadable flag; save and delete call getAll while holding it, which
     * works because synchronized locks are reentrant.
     */
    private val lock = Any()
    private val folderName = "child_growth"
    private val fileName = "records.json"

    // Set by each read: the records file exists but couldn't be read, so save must not overwrite it.
    private var unreadable = false

    fun getAll(): List<ChildGrowthRecord> {
        synchronized(lock) {
            // Reset so the flag describes only this read and an earlier failure doesn't block
            // later saves.
            unreadable = false
            val file = recordsFile()
            if (!file.exists()) return emptyList()
            return try {
                val raw = file.readText(Charsets.UTF_8)
                // A blank file is treated as empty but readable, so save may overwrite it.
                if (raw.isBlank()) return emptyList()
                val type = object : TypeToken<List<ChildGrowthRecord>>() {}.type
                val data = try {
                    GsonHelper.getGson().fromJson<List<ChildGrowthRecord>>(raw, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // Null means the parse failed or yielded no list; either way the file counts as
                // unreadable.
                unreadable = data == null
                // Newest updatedAt first. An unparsable file reads as empty, and save leaves it as
                // it is rather than rewrite it with only the new record.
                data?.sortedByDescending { it.updatedAt } ?: emptyList()
            } catch (e: Exception) {
                unreadable = true
                emptyList()
            }
        }
    }

    /**
     * Reads and sorts the whole file on every lookup; returns null when no id matches or the file
     * can't be read.
     */
    fun findById(id: String): ChildGrowthRecord? = getAll().firstOrNull { it.id == id }

    fun save(record: ChildGrowthRecord): Boolean {
        synchronized(lock) {
            return try {
                val list = getAll().toMutableList()
                // False tells the caller nothing was written.
                if (unreadable) return false
                val index = list.indexOfFirst { it.id == record.id }
                // A matching id is replaced in place; a new record goes to the front, though the
                // next getAll re-sorts by updatedAt anyway.
                if (index >= 0) {
                    list[index] = record
                } else {
                    list.add(0, record)
                }
                persist(list)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    fun delete(id: String): Boolean {
        synchronized(lock) {
            return try {
                val list = getAll().toMutableList()
                // An unreadable file reads as empty, so this returns false and nothing is
                // rewritten.
                val target = list.firstOrNull { it.id == id } ?: return false
                val removed = list.removeIf { it.id == id }
                if (removed) {
                    if (target.mediaPath.isNotBlank()) {
                        // Media removal errors are swallowed; the list is still persisted.
                        runCatching { File(target.mediaPath).delete() }
                    }
                    persist(list)
                }
                removed
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * 复制 Uri 指向的媒体到应用私有目录，保证文件稳定长期保留。
     */
    fun copyMediaToPrivateDir(
        contentResolver: ContentResolver,
        uri: Uri,
        mediaType: String
    ): String {
        return try {
            val mediaDir = File(rootFolder(), "media")
            if (!mediaDir.exists()) mediaDir.mkdirs()
            val ext = getFileExt(contentResolver, uri)
            // For example, mediaType "Video" with a video/mp4 type gives "video_" plus 32 hex
            // characters plus ".mp4".
            val mediaFileName = String.format(
                Locale.getDefault(),
                "%s_%s.%s",
                mediaType.lowercase(Locale.getDefault()),
                UUID.randomUUID().toString().replace("-", ""),
                ext
            )
            val targetFile = File(mediaDir, mediaFileName)
            // A null stream returns "", as does any exception, so callers test for an empty path.
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(targetFile).use { output -> input.copyTo(output) }
            } ?: return ""
            targetFile.absolutePath
        } catch (e: Exception) {
            ""
        }
    }

    private fun getFileExt(contentResolver: ContentResolver, uri: Uri): String {
        val mimeType = contentResolver.getType(uri).orEmpty()
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (!ext.isNullOrBlank()) return ext
        // Used when MimeTypeMap knows no extension: "video/…" types get mp4, anything else,
        // including a missing type, gets jpg.
        return if (mimeType.startsWith("video")) "mp4" else "jpg"
    }

    private fun persist(list: List<ChildGrowthRecord>) {
        val file = recordsFile()
        file.writeText(GsonHelper.toJson(list), Charsets.UTF_8)
    }

    private fun recordsFile(): File = File(rootFolder(), fileName)

    /**
     * Creates the folder on demand, so no setup call is needed before reading or writing.
     */
    private fun rootFolder(): File {
        val dir = File(appContext.filesDir, folderName)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
