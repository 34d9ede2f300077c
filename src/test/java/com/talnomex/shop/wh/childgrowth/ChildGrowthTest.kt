/*
 * Exercises the child-growth screens under Robolectric: the entry fragment, editor, timeline and
 * album activities all read and write one ChildGrowthRepository, so a record saved through one
 * shows in the others. Tests seed records either through the repository or by driving the editor,
 * then idle the main looper so posted work runs, force a layout on each RecyclerView to read its
 * rows, and check toasts, dialogs and the stored records. The repository getter builds a new
 * instance from the application context on each access, so every read starts from storage rather
 * than from a held object.
 */
package com.talnomex.shop.wh.childgrowth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norvovia.R
import com.talnomex.shop.wh.childgrowth.data.ChildGrowthRepository
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.talnomex.shop.wh.childgrowth.ui.ChildGrowthAlbumActivity
import com.talnomex.shop.wh.childgrowth.ui.ChildGrowthEditorActivity
import com.talnomex.shop.wh.childgrowth.ui.ChildGrowthEntryFragment
import com.talnomex.shop.wh.childgrowth.ui.ChildGrowthTimelineActivity
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChildGrowthTest {

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val repository get() = ChildGrowthRepository(context)

    /**
     * Title equals id, so row titles name records, and createdAt and updatedAt both take at, which
     * is what the lists sort by.
     */
    private fun record(id: String, age: String = "0-1岁", tags: List<String> = emptyList(), at: Long = 1_000L,
                       media: String = "", type: String = "") =
        ChildGrowthRecord(id, id, "", age, tags, media, type, at, at)

    /**
     * Runs everything queued on the main looper, such as posted list updates and toasts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The entry fragment hosted in an activity, as a tab of the home screen would host it. */
    private fun hostEntry(): Pair<ActivityController<AppCompatActivity>, ChildGrowthEntryFragment> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = ChildGrowthEntryFragment()
        // commitNow attaches the fragment synchronously, so its binding is ready once this
        // returns.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return controller to fragment
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out, so this forces a
     * 1000 by 4000 pass and then reads whatever rows fit.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RecyclerView.titles() = rows().map { it.text(R.id.tvTitle) }

    private fun Spinner.select(item: String) {
        // Selects the first index whose adapter item equals the label and throws if there is none,
        // then idles so the filter listener's work runs.
        setSelection((0 until adapter.count).first { adapter.getItem(it) == item })
        idle()
    }

    private fun Spinner.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    @Test
    fun savedFromTheEditorShowsInTheEntryList() {
        val (controller, fragment) = hostEntry()
        // With no records stored, the empty-state text is shown.
        assertEquals(View.VISIBLE, fragment.binding.tvEmpty.visibility)

        fragment.binding.btnQuickAdd.performClick()
        // The quick-add click starts the editor, and its intent is replayed into a real editor
        // activity.
        val intent = shadowOf(controller.get()).nextStartedActivity
        val editor = Robolectric.buildActivity(ChildGrowthEditorActivity::class.java, intent).setup().get()
        editor.binding.etTitle.setText(" First steps ")
        // The tag text is split on the full-width comma and on spaces, with blanks and repeats
        // dropped, so a，b  a is stored as [a, b].
        editor.binding.etTags.setText("a，b  a")
        // Spinner index 1 is stored as the second age stage label.
        editor.binding.spAge.setSelection(1)
        editor.binding.btnSave.performClick()
        idle()

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing)
        val saved = repository.getAll().single()
        assertEquals(listOf("a", "b"), saved.tags)
        assertEquals("1-3岁", saved.ageStage)
        // The fragment reloads from the repository when it resumes, so pause then resume brings in
        // the record saved by the editor.
        controller.pause().resume()
        idle()
        val row = fragment.binding.rvRecords.rows().single()
        // The stored title is trimmed, and tags are joined with a middle dot for display.
        assertEquals("First steps", row.text(R.id.tvTitle))
        assertEquals("a · b", row.text(R.id.tvTags))
        assertEquals(View.GONE, fragment.binding.tvEmpty.visibility)
    }

    @Test
    fun editorWithoutTextOrMediaToastsAndSavesNothing() {
        // Tags alone count as no content, so with no title and no media the save is refused and
        // the editor stays open.
        val editor = Robolectric.buildActivity(ChildGrowthEditorActivity::class.java).setup().get()
        editor.binding.etTags.setText("a")
        editor.binding.btnSave.performClick()
        idle()

        assertEquals("请至少填写文字或选择照片/视频", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertTrue(repository.getAll().isEmpty())
    }

    @Test
    fun editingFromTheListKeepsIdAndCreatedAt() {
        repository.save(record("r1", tags = listOf("x")))
        val (controller, fragment) = hostEntry()
        // Edit hands the record's id to the editor, which fills its fields from the stored record.
        fragment.binding.rvRecords.rows().single().findViewById<View>(R.id.btnEdit).performClick()

        val intent = shadowOf(controller.get()).nextStartedActivity
        val editor = Robolectric.buildActivity(ChildGrowthEditorActivity::class.java, intent).setup().get()
        assertEquals("r1", editor.binding.etTitle.text.toString())
        editor.binding.etTitle.setText("renamed")
        editor.binding.btnSave.performClick()

        val saved = repository.getAll().single()
        assertEquals("r1", saved.id)
        assertEquals("renamed", saved.title)
        assertEquals(listOf("x"), saved.tags)
        // Only the title changed in the editor: the id, tags and createdAt are kept, while
        // updatedAt moves past 1000 on save.
        assertEquals(1_000L, saved.createdAt)
        assertTrue(saved.updatedAt > 1_000L)
    }

    @Test
    fun ageAndTagFiltersAndDeleteThroughTheConfirm() {
        repository.save(record("r1", "0-1岁", listOf("a"), 1_000))
        repository.save(record("r2", "1-3岁", listOf("a", "b"), 2_000))
        repository.save(record("r3", "1-3岁", listOf("c"), 3_000))
        val (controller, fragment) = hostEntry()
        val b = fragment.binding
        // Newest first by time, 3000, 2000 and then 1000.
        assertEquals(listOf("r3", "r2", "r1"), b.rvRecords.titles())

        b.spAgeFilter.select("1-3岁")
        assertEquals(listOf("r3", "r2"), b.rvRecords.titles())
        b.spTagFilter.select("a")
        // The two filters combine: the second age stage keeps r3 and r2, and tag a then leaves
        // only r2.
        assertEquals(listOf("r2"), b.rvRecords.titles())
        // coming back to the list reloads it and keeps both filters
        controller.pause().resume()
        idle()
        // After the resume reload, the tag spinner still shows a and the list is filtered again.
        assertEquals("a", b.spTagFilter.selectedItem)
        assertEquals(listOf("r2"), b.rvRecords.titles())

        // deleting the last record of the chosen tag drops the tag and its filter
        b.spTagFilter.select("c")
        // Delete only opens a confirm dialog; the record is removed when its positive button is
        // clicked.
        b.rvRecords.rows().single().findViewById<View>(R.id.btnDelete).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("r2", "r1"), repository.getAll().map { it.id })
        // Tag choices are rebuilt from the remaining records, so c disappears while the leading
        // catch-all entry stays.
        assertEquals(listOf("全部标签", "a", "b"), b.spTagFilter.items())
        assertEquals("全部标签", b.spTagFilter.selectedItem)
        // The tag filter falls back to the catch-all entry but the age filter remains, so r1, in
        // the first age stage, stays hidden.
        assertEquals(listOf("r2"), b.rvRecords.titles())
    }

    @Test
    fun timelineListsOldestFirstWithOneDateHeaderPerDay() {
        // A local-time calendar, so the day split matches the dates the timeline prints.
        val morning = Calendar.getInstance().apply { set(2024, Calendar.JANUARY, 5, 8, 0, 0) }.timeInMillis
        repository.save(record("noon", at = morning + 4 * 3_600_000L))
        // The records are saved out of time order to show that the timeline sorts by time, not by
        // insertion.
        repository.save(record("next day", at = morning + 24 * 3_600_000L))
        repository.save(record("morning", at = morning))

        val timeline = Robolectric.buildActivity(ChildGrowthTimelineActivity::class.java).setup().get()
        val rows = timeline.binding.rvTimeline.rows()

        assertEquals(listOf("morning", "noon", "next day"), rows.map { it.text(R.id.tvTitle) })
        // Only the first row of each day shows a date; the noon row shares the morning's day and
        // hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.tvDate).visibility })
        // Dates print as year-month-day, zero-padded.
        assertEquals(listOf("2024-01-05", "2024-01-06"), listOf(rows[0], rows[2]).map { it.text(R.id.tvDate) })
    }

    @Test
    fun albumShowsOnlyRecordsWithMediaAndOpensThemFullScreen() {
        // a photo picked in the editor is copied into the app's files and saved without any text
        val editor = Robolectric.buildActivity(ChildGrowthEditorActivity::class.java).setup().get()
        editor.binding.btnPickPhoto.performClick()
        // Picking starts an ACTION_GET_CONTENT request for a result, and receiveResult answers it
        // with a file Uri as if the user had chosen that file.
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val picked = File(context.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        editor.binding.btnSave.performClick()
        // Nothing else was entered, so the picked photo alone is enough for the save to go
        // through.
        val photo = repository.getAll().single()
        assertEquals("photo", photo.mediaType)
        assertTrue(File(photo.mediaPath).readBytes().contentEquals(byteArrayOf(1, 2, 3)))

        val video = File(context.filesDir, "v.mp4").apply { writeBytes(byteArrayOf(4)) }
        repository.save(record("video", at = 5_000, media = video.path, type = "video"))
        // A record with no media, there only to be left out of the album.
        repository.save(record("text only", at = 9_000))
        val album = Robolectric.buildActivity(ChildGrowthAlbumActivity::class.java).setup().get()
        val rows = album.binding.rvAlbum.rows()

        // Two rows, newest first: the photo saved just now comes before the video stamped 5000.
        assertEquals(listOf("照片", "视频"), rows.map { it.text(R.id.tvType) })
        // The play marker shows on the video row.
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.ivPlay).visibility)
        rows[0].performClick()
        assertTrue(fullScreenContent() is ImageView)
        rows[1].performClick()
        assertTrue(fullScreenContent() is VideoView)
    }

    private fun fullScreenContent(): View {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The full-screen dialog's content root holds one view, and its type tells photo from
        // video.
        return dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    }

    @Test
    fun corruptRecordsFileReadsAsEmptyAndIsNotOverwrittenOnSave() {
        val file = File(context.filesDir, "child_growth").apply { mkdirs() }.resolve("records.json")
        // A truncated JSON array, which the repository reads as an empty list rather than failing.
        file.writeText("""[{"id":"r0","updatedAt":1},""")
        assertTrue(repository.getAll().isEmpty())

        // save reports false and leaves the file as it was, so the unreadable r0 is not replaced
        // by a one-record list.
        assertFalse(repository.save(record("r1")))
        assertEquals("""[{"id":"r0","updatedAt":1},""", file.readText())
    }

    @Test
    fun newMediaPickedForASavedRecordKeepsItsFileUntilTheRecordIsSaved() {
        val old = File(context.filesDir, "old.jpg").apply { writeBytes(byteArrayOf(1)) }
        repository.save(record("r1", media = old.path, type = "photo"))
        val picked = File(context.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(2)) }
        // Opens the editor on r1 through EXTRA_RECORD_ID and picks a new photo, without saving.
        fun pickInEditor(): ChildGrowthEditorActivity {
            val intent = Intent(context, ChildGrowthEditorActivity::class.java).putExtra(ChildGrowthEditorActivity.EXTRA_RECORD_ID, "r1")
            val editor = Robolectric.buildActivity(ChildGrowthEditorActivity::class.java, intent).setup().get()
            editor.binding.btnPickPhoto.performClick()
            val request = shadowOf(editor).nextStartedActivityForResult
            shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            return editor
        }

        // left without saving: the record still points at its file
        pickInEditor().finish()
        // Leaving without saving keeps the record's path on the old file, and that file still
        // exists.
        assertTrue(File(repository.getAll().single().mediaPath).exists())

        // saved: the record holds the new copy and the file it held before is gone
        pickInEditor().binding.btnSave.performClick()
        assertTrue(File(repository.getAll().single().mediaPath).readBytes().contentEquals(byteArrayOf(2)))
        // Only a completed save deletes the previously held file.
        assertFalse(old.exists())
    }
}
