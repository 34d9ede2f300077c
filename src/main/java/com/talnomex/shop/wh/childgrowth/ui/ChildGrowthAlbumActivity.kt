/*
 * Shows each stored growth record that has a media path in a three-column grid, and reloads the
 * list from the repository in initData and on every resume. Tapping a cell opens a full-screen
 * dialog. The dialog holds a VideoView playing the local file when the record's type is "video",
 * and a Glide-loaded image otherwise. Tapping the media dismisses it. Window insets are applied as
 * root padding, added on top of the padding captured in initView.
 */
package com.talnomex.shop.wh.childgrowth.ui

import android.app.Dialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.talnomex.shop.wh.childgrowth.data.ChildGrowthRepository
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.talnomex.shop.wh.childgrowth.ui.adapter.ChildGrowthAlbumAdapter
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityChildGrowthAlbumBinding
import java.io.File

class ChildGrowthAlbumActivity : BaseActivity<ChildGrowthViewModel, ActivityChildGrowthAlbumBinding>() {

    private lateinit var repository: ChildGrowthRepository
    private lateinit var adapter: ChildGrowthAlbumAdapter
    /**
     * Padding from the layout is captured once in initView, so each insets pass adds to the
     * original values instead of stacking on padding applied earlier.
     */
    private var initialPaddingLeft = 0
    private var initialPaddingTop = 0
    private var initialPaddingRight = 0
    private var initialPaddingBottom = 0

    override fun getViewModelClass(): Class<ChildGrowthViewModel> {
        return ChildGrowthViewModel::class.java
    }

    override fun createBinding(): ActivityChildGrowthAlbumBinding {
        return ActivityChildGrowthAlbumBinding.inflate(layoutInflater)
    }

    override fun initView() {
        repository = ChildGrowthRepository(this)

        initialPaddingLeft = binding.root.paddingLeft
        initialPaddingTop = binding.root.paddingTop
        initialPaddingRight = binding.root.paddingRight
        initialPaddingBottom = binding.root.paddingBottom

        // Every tap goes to showMedia, which picks the video or image dialog from the record's
        // mediaType.
        adapter = ChildGrowthAlbumAdapter { record ->
            showMedia(record)
        }

        binding.btnBack.setOnClickListener { finish() }

        binding.rvAlbum.layoutManager = GridLayoutManager(this, 3)
        binding.rvAlbum.adapter = adapter
    }

    override fun initData() {
        refreshList()
    }

    /**
     * Reloads whenever the screen comes back, so records added or changed while it was hidden
     * appear.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    private fun refreshList() {
        // Records whose path is empty or whitespace only are dropped, because the album has no
        // media to show for them.
        val records = repository.getAll().filter { it.mediaPath.isNotBlank() }
        adapter.submitList(records)
        // An empty result hides the grid and shows the empty-state text, and a later non-empty
        // refresh swaps them back.
        val empty = records.isEmpty()
        binding.tvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
        binding.rvAlbum.visibility = if (empty) View.GONE else View.VISIBLE
    }

    private fun showMedia(record: ChildGrowthRecord) {
        // Only the exact string "video" selects the player, so any other type, blank included,
        // opens as an image.
        if (record.mediaType == "video") {
            showVideoDialog(record.mediaPath)
            return
        }

        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = ImageView(this)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        Glide.with(this).load(record.mediaPath).into(imageView)
        imageView.setOnClickListener { closeImageDialog(dialog, it) }
        dialog.setContentView(imageView)
        dialog.show()
    }

    private fun showVideoDialog(path: String) {
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val videoView = VideoView(this)
        videoView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The path must be a file system path because it is wrapped with Uri.fromFile, and
        // playback starts before the dialog is shown.
        videoView.setVideoURI(Uri.fromFile(File(path)))
        videoView.start()
        videoView.setOnClickListener { closeVideoDialog(dialog, it) }
        dialog.setContentView(videoView)
        dialog.show()
    }

    private fun closeImageDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun closeVideoDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navBarsBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        // With the keyboard shown, its inset already covers the navigation bar
        val realBottom = if (imeVisible) {
            (imeBottom - navBarsBottom).coerceAtLeast(0)
        } else {
            navBarsBottom
        }

        // For example, a keyboard inset of 900 and a navigation bar of 126 give a bottom padding
        // of the original plus 774. With no keyboard it is the original plus 126, and a navigation
        // bar taller than the keyboard inset clamps the result to plus 0.
        binding.root.setPadding(
            initialPaddingLeft + systemBars.left,
            initialPaddingTop + systemBars.top,
            initialPaddingRight + systemBars.right,
            initialPaddingBottom + realBottom
        )
        // Insets are returned as received rather than consumed, so child views still get them.
        return insets
    }
}
