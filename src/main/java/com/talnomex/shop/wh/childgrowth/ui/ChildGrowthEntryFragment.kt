/*
 * Lists stored child growth records, filtered by an age-stage spinner and a tag spinner, and opens
 * the editor, timeline and album screens. Each load copies every record from the repository into
 * records, rebuilds the tag spinner from the tags found there, then runs filterRecords.
 * filterRecords pushes the matching subset to the adapter and shows either the list or the empty
 * view. Both spinner listeners write their choice into selectedAgeStage or selectedTag and
 * refilter, so the two filters always combine. A successful delete from the dialog reloads
 * everything.
 */
package com.talnomex.shop.wh.childgrowth.ui

import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.notification.ToastHelper
import com.talnomex.shop.wh.childgrowth.data.ChildGrowthRepository
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.talnomex.shop.wh.childgrowth.ui.adapter.ChildGrowthRecordAdapter
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.databinding.FragmentChildGrowthEntryBinding

/**
 * 成长记录入口页：按年龄段与标签筛选记录列表，并提供新增、时间线、相册入口。
 */
class ChildGrowthEntryFragment : BaseFragment<ChildGrowthViewModel, FragmentChildGrowthEntryBinding>() {
    override fun getViewModelClass() = ChildGrowthViewModel::class.java

    /**
     * Created in initView; loadRecords and the delete dialog both use it, so neither may run
     * before initView.
     */
    private lateinit var repository: ChildGrowthRepository
    private lateinit var recordAdapter: ChildGrowthRecordAdapter
    /**
     * The first entry is the label that filterRecords treats as matching every age stage; the
     * others must equal a record's ageStage exactly.
     */
    private val ageStages = listOf("全部年龄", "0-1岁", "1-3岁", "3-6岁", "6-12岁")
    /**
     * Unfiltered copy of the repository contents; filterRecords always works from this list, never
     * from what the adapter currently shows.
     */
    private val records = mutableListOf<ChildGrowthRecord>()
    private var selectedAgeStage: String = "全部年龄"
    /**
     * This starting value means no tag filter; setupTagSpinner falls back to it when the selected
     * tag no longer exists in any record.
     */
    private var selectedTag: String = "全部标签"
    /**
     * Padding read from the layout before any insets are applied, so each insets pass adds bar
     * sizes to the original value instead of stacking on the previous result.
     */
    private var basePaddingLeft = 0
    private var basePaddingTop = 0
    private var basePaddingRight = 0
    private var basePaddingBottom = 0

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentChildGrowthEntryBinding {
        return FragmentChildGrowthEntryBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        repository = ChildGrowthRepository(requireContext())
        // These must be captured before setupInsets, because its listener reads them.
        basePaddingLeft = binding.root.paddingLeft
        basePaddingTop = binding.root.paddingTop
        basePaddingRight = binding.root.paddingRight
        basePaddingBottom = binding.root.paddingBottom
        setupInsets()
        bindClickListeners()
        setupAgeSpinner()
        setupRecordList()
    }

    override fun initData() {
        loadRecords()
    }

    /**
     * Reloads on every return to the fragment so records added, edited or deleted in other screens
     * show up here.
     */
    override fun onResume() {
        super.onResume()
        loadRecords()
    }

    private fun bindClickListeners() {
        binding.btnQuickAdd.setOnClickListener {
            startActivity(Intent(requireContext(), ChildGrowthEditorActivity::class.java))
        }
        binding.btnTimeline.setOnClickListener {
            startActivity(Intent(requireContext(), ChildGrowthTimelineActivity::class.java))
        }
        binding.btnAlbum.setOnClickListener {
            startActivity(Intent(requireContext(), ChildGrowthAlbumActivity::class.java))
        }
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // For example, layout top padding 16 with a 24 px status bar gives 40; a later pass
            // with a 0 top bar restores 16.
            binding.root.setPadding(
                basePaddingLeft + bars.left,
                basePaddingTop + bars.top,
                basePaddingRight + bars.right,
                basePaddingBottom + bars.bottom
            )
            // Returned unconsumed so child views still receive the same insets.
            insets
        }
        // Requests a fresh dispatch so the listener runs even if insets were already delivered to
        // the root.
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun setupAgeSpinner() {
        binding.spAgeFilter.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            ageStages
        )
        binding.spAgeFilter.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the same list given to the adapter, so it maps straight back to
                // the label.
                selectedAgeStage = ageStages[position]
                filterRecords()
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            }
        }
    }

    private fun setupTagSpinner() {
        // The no-filter label always sits at index 0, ahead of the tags collected from records.
        val tags = mutableListOf("全部标签")
        // Tags are trimmed, blank ones dropped and duplicates removed in first-seen order; for
        // example, " walk", "walk" and " " across records yield one "walk" entry.
        tags.addAll(
            records.asSequence()
                .flatMap { it.tags.asSequence() }
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .distinct()
        )
        // If the chosen tag has disappeared, for example because its last record was deleted, the
        // filter resets to all tags instead of matching nothing.
        if (tags.contains(selectedTag).not()) {
            selectedTag = "全部标签"
        }
        binding.spTagFilter.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            tags
        )
        // A new adapter starts at position 0; show the kept tag so its selection isn't reset.
        binding.spTagFilter.setSelection(tags.indexOf(selectedTag))
        // Each call sets a new listener that captures this call's tags list, so positions map to
        // the current adapter contents.
        binding.spTagFilter.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedTag = tags[position]
                filterRecords()
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            }
        }
    }

    private fun setupRecordList() {
        recordAdapter = ChildGrowthRecordAdapter(
            onEditClick = { item ->
                startActivity(Intent(requireContext(), ChildGrowthEditorActivity::class.java).apply {
                    // Only this path attaches the record id; the quick-add button starts the same
                    // editor without any extra.
                    putExtra(ChildGrowthEditorActivity.EXTRA_RECORD_ID, item.id)
                })
            },
            onDeleteClick = { item ->
                showDeleteDialog(item)
            }
        )
        binding.rvRecords.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRecords.adapter = recordAdapter
    }

    private fun showDeleteDialog(item: ChildGrowthRecord) {
        AlertDialog.Builder(requireContext())
            .setTitle("删除记录")
            .setMessage("确认删除这条成长记录吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                if (repository.delete(item.id)) {
                    ToastHelper.show("删除成功")
                    loadRecords()
                } else {
                    ToastHelper.show("删除失败，请重试")
                }
            }
            .show()
    }

    private fun loadRecords() {
        // Clears before adding, so repeated loads from initData and onResume never duplicate
        // records.
        records.clear()
        records.addAll(repository.getAll())
        // The tag spinner is rebuilt before filtering, so a selectedTag that vanished is already
        // reset when filterRecords reads it.
        setupTagSpinner()
        filterRecords()
    }

    private fun filterRecords() {
        val filtered = records.filter { item ->
            val ageMatched = selectedAgeStage == "全部年龄" || item.ageStage == selectedAgeStage
            // Record tags are trimmed before comparing, matching the trimmed labels offered in the
            // tag spinner.
            val tagMatched = selectedTag == "全部标签" || item.tags.any { it.trim() == selectedTag }
            ageMatched && tagMatched
        }
        recordAdapter.submitList(filtered)
        // Exactly one of the empty text and the list is visible, depending on whether any record
        // passed both filters.
        binding.tvEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        binding.rvRecords.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
    }

}
