/*
 * Screen for creating a new child growth record or editing an existing one, with a title, content,
 * age-stage spinner, tags and at most one photo or video. initView must run before initData,
 * because it creates the repository that initData reads from. The media pickers, the save path and
 * the preview all share mediaPath and mediaType. Saving builds a fresh record or a copy of the
 * loaded one, then deletes the replaced media file only after the repository reports success.
 */
package com.talnomex.shop.wh.childgrowth.ui

import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.VideoView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.Glide
import com.talnomex.shop.wh.childgrowth.data.ChildGrowthRepository
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityChildGrowthEditorBinding
import app.live.notification.ToastHelper
import java.io.File
import java.util.UUID

class ChildGrowthEditorActivity : BaseActivity<ChildGrowthViewModel, ActivityChildGrowthEditorBinding>() {

    companion object {
        const val EXTRA_RECORD_ID = "extra_record_id"
    }

    /**
     * Assigned in initView; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var repository: ChildGrowthRepository

    /**
     * Stays null in new-record mode; set in initData only when the id resolves to a stored record.
     */
    private var currentRecord: ChildGrowthRecord? = null

    /**
     * Captured once from the layout so each inset pass adds to the original padding instead of
     * stacking on the last result.
     */
    private var basePaddingLeft = 0
    private var basePaddingTop = 0
    private var basePaddingRight = 0
    private var basePaddingBottom = 0

    /**
     * Spinner entries in index order; a stored stage missing from this list falls back to the
     * first entry.
     */
    private val ageStages = listOf("0-1岁", "1-3岁", "3-6岁", "6-12岁")
    /**
     * An empty path means no media is attached; mediaType is then also empty or stale and is only
     * read when the path is non-blank.
     */
    private var mediaPath: String = ""
    private var mediaType: String = ""

    /**
     * GetContent yields null when the user cancels, which leaves the current media unchanged.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { copyPickedMedia(it, "photo") }
    }

    private val videoPicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { copyPickedMedia(it, "video") }
    }

    override fun createBinding(): ActivityChildGrowthEditorBinding = ActivityChildGrowthEditorBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<ChildGrowthViewModel> = ChildGrowthViewModel::class.java

    override fun initView() {
        repository = ChildGrowthRepository(this)

        basePaddingLeft = binding.root.paddingLeft
        basePaddingTop = binding.root.paddingTop
        basePaddingRight = binding.root.paddingRight
        basePaddingBottom = binding.root.paddingBottom

        binding.spAge.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            ageStages
        )

        binding.btnBack.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { saveRecord() }
        binding.btnPickPhoto.setOnClickListener { imagePicker.launch("image/*") }
        binding.btnPickVideo.setOnClickListener { videoPicker.launch("video/*") }
        binding.btnDelete.setOnClickListener { showDeleteConfirm() }
        binding.ivPreview.setOnClickListener { showMediaPreview() }
    }

    override fun initData() {
        // A missing or blank extra puts the screen in new-record mode, with no delete button.
        val recordId = intent.getStringExtra(EXTRA_RECORD_ID).orEmpty()
        if (recordId.isBlank()) {
            binding.tvPageTitle.text = "快速记录"
            binding.btnDelete.visibility = View.GONE
            return
        }

        // An id that no longer resolves shows a toast and closes the screen before any field is
        // filled.
        val record = repository.findById(recordId) ?: run {
            ToastHelper.show("记录不存在")
            finish()
            return
        }

        currentRecord = record
        mediaPath = record.mediaPath
        mediaType = record.mediaType

        binding.tvPageTitle.text = "编辑记录"
        binding.etTitle.setText(record.title)
        binding.etContent.setText(record.content)
        binding.etTags.setText(record.tags.joinToString(","))
        // indexOf returns -1 for an unknown stage, which is coerced to 0, so the spinner shows the
        // first stage.
        val targetIndex = ageStages.indexOf(record.ageStage).coerceAtLeast(0)
        binding.spAge.setSelection(targetIndex)

        updateMediaPreview()
        binding.btnDelete.visibility = View.VISIBLE
    }

    /**
     * Example: keyboard open with IME bottom 900 and navigation bar 120 gives 780 bottom padding;
     * keyboard hidden gives 120.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // With the keyboard open, pad only by the part of the IME not already covered by the navigation bar
        val bottomInset = if (imeVisible) {
            (imeInsets.bottom - navInsets.bottom).coerceAtLeast(0)
        } else {
            navInsets.bottom
        }

        // Recomputed from the saved base values on every call, so repeated inset dispatches do not
        // grow the padding.
        binding.root.setPadding(
            basePaddingLeft + systemInsets.left,
            basePaddingTop + systemInsets.top,
            basePaddingRight + systemInsets.right,
            basePaddingBottom + bottomInset
        )
        return insets
    }

    private fun saveRecord() {
        val title = binding.etTitle.text?.toString()?.trim().orEmpty()
        val content = binding.etContent.text?.toString()?.trim().orEmpty()
        // A null or blank selection falls back to the first age stage.
        val ageStage = binding.spAge.selectedItem?.toString()?.ifBlank { ageStages.first() } ?: ageStages.first()
        // Splits on ASCII comma, full-width comma, space and newline, then trims, drops blanks and
        // removes duplicates; "a, b，a" becomes [a, b].
        val tags = binding.etTags.text?.toString().orEmpty()
            .split(",", "，", " ", "\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()

        // Rejects saving only when all three are empty; a media-only record with no text is
        // accepted.
        if (title.isBlank() && content.isBlank() && mediaPath.isBlank()) {
            ToastHelper.show("请至少填写文字或选择照片/视频")
            return
        }

        val now = System.currentTimeMillis()
        val oldRecord = currentRecord
        // A new record gets a random UUID and equal created and updated times; an edit keeps its
        // id and createdAt and bumps only updatedAt.
        val record = if (oldRecord == null) {
            ChildGrowthRecord(
                id = UUID.randomUUID().toString(),
                title = title,
                content = content,
                ageStage = ageStage,
                tags = tags,
                mediaPath = mediaPath,
                mediaType = mediaType,
                createdAt = now,
                updatedAt = now
            )
        } else {
            oldRecord.copy(
                title = title,
                content = content,
                ageStage = ageStage,
                tags = tags,
                mediaPath = mediaPath,
                mediaType = mediaType,
                updatedAt = now
            )
        }

        if (repository.save(record)) {
            // The old file is removed only after a successful save and only if the path changed,
            // so a failed save never loses the stored media.
            oldRecord?.mediaPath?.takeIf { it.isNotBlank() && it != mediaPath }?.let { runCatching { File(it).delete() } }
            ToastHelper.show("保存成功")
            finish()
        } else {
            // On failure the screen stays open with its inputs and the picked file kept, so the
            // user can retry.
            ToastHelper.show("保存失败，请稍后重试")
        }
    }

    private fun updateMediaPreview() {
        // Without media the preview is hidden, which also makes showMediaPreview unreachable by
        // tap.
        if (mediaPath.isBlank()) {
            binding.tvMediaHint.text = "未选择媒体，可仅记录文字"
            binding.ivPreview.visibility = View.GONE
            return
        }
        binding.ivPreview.visibility = View.VISIBLE
        binding.tvMediaHint.text = if (mediaType == "video") "已选择视频（点击预览）" else "已选择照片（点击预览）"
        // Glide loads the private-dir path directly; for a video it shows a frame as the
        // thumbnail.
        Glide.with(this).load(mediaPath).into(binding.ivPreview)
    }

    private fun copyPickedMedia(source: Uri, type: String) {
        // A blank return signals a failed copy; the previously held media stays attached.
        val savedPath = repository.copyMediaToPrivateDir(contentResolver, source, type)
        if (savedPath.isBlank()) {
            ToastHelper.show("媒体保存失败")
            return
        }

        // Picking new media deletes the file that was held before, unless it is the same path or
        // the saved record's own media (deleted once the record is saved without it). A failed
        // delete is ignored.
        if (mediaPath.isNotBlank() && mediaPath != savedPath && mediaPath != currentRecord?.mediaPath) {
            runCatching { File(mediaPath).delete() }
        }

        mediaPath = savedPath
        mediaType = type
        updateMediaPreview()
    }

    private fun showDeleteConfirm() {
        // Does nothing in new-record mode; the button is hidden there anyway.
        val record = currentRecord ?: return
        AlertDialog.Builder(this)
            .setTitle("删除记录")
            .setMessage("确认删除该成长记录吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                if (repository.delete(record.id)) {
                    ToastHelper.show("删除成功")
                    finish()
                } else {
                    ToastHelper.show("删除失败，请重试")
                }
            }
            .show()
    }

    private fun showMediaPreview() {
        if (mediaPath.isBlank()) return

        // Only the exact type "video" uses the player; any other non-blank type is shown as an
        // image.
        if (mediaType == "video") {
            val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            val videoView = VideoView(this)
            videoView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The media lives in a local file, so a file Uri is built from the stored path.
            videoView.setVideoURI(Uri.fromFile(File(mediaPath)))
            videoView.start()
            // Tapping the full-screen view dismisses the dialog.
            videoView.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(videoView)
            dialog.show()
            return
        }

        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = ImageView(this)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Image branch: the same Glide load as the thumbnail, shown full-screen and closed by a
        // tap.
        Glide.with(this).load(mediaPath).into(imageView)
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(imageView)
        dialog.show()
    }
}
