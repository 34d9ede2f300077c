/*
 * Shows every stored growth record ordered by createdAt, oldest first, and reloads on each resume
 * so changes made in other screens appear. initView records the layout padding and wires the back
 * button and list. onApplyWindowInsets then adds system bar and keyboard space on top of that
 * stored padding.
 */
package com.talnomex.shop.wh.childgrowth.ui

import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnomex.shop.wh.childgrowth.data.ChildGrowthRepository
import com.talnomex.shop.wh.childgrowth.ui.adapter.ChildGrowthTimelineAdapter
import com.vellevik.lib_base.base.BaseActivity
import com.norvovia.databinding.ActivityChildGrowthTimelineBinding

class ChildGrowthTimelineActivity : BaseActivity<ChildGrowthViewModel, ActivityChildGrowthTimelineBinding>() {
    override fun getViewModelClass() = ChildGrowthViewModel::class.java

    private lateinit var repository: ChildGrowthRepository
    private lateinit var adapter: ChildGrowthTimelineAdapter
    /**
     * Original layout padding, kept so each insets pass adds to it instead of to the previous
     * result.
     */
    private var basePaddingLeft = 0
    private var basePaddingTop = 0
    private var basePaddingRight = 0
    private var basePaddingBottom = 0

    override fun createBinding(): ActivityChildGrowthTimelineBinding {
        return ActivityChildGrowthTimelineBinding.inflate(layoutInflater)
    }

    override fun initView() {
        repository = ChildGrowthRepository(this)
        basePaddingLeft = binding.root.paddingLeft
        basePaddingTop = binding.root.paddingTop
        basePaddingRight = binding.root.paddingRight
        basePaddingBottom = binding.root.paddingBottom
        adapter = ChildGrowthTimelineAdapter()
        binding.btnBack.setOnClickListener { finish() }
        binding.rvTimeline.layoutManager = LinearLayoutManager(this)
        binding.rvTimeline.adapter = adapter
    }

    override fun initData() {
        loadTimeline()
    }

    override fun onResume() {
        super.onResume()
        loadTimeline()
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // With the keyboard open, only the part of its height beyond the navigation bar is added,
        // never below zero; for example, an IME bottom of 900 and a nav bar of 48 give 852. With
        // it closed, the navigation bar height is used.
        val paddingBottom = if (imeVisible) (imeBottom - navBottom).coerceAtLeast(0) else navBottom
        binding.root.setPadding(
            basePaddingLeft + bars.left,
            basePaddingTop + bars.top,
            basePaddingRight + bars.right,
            basePaddingBottom + paddingBottom
        )
        // Insets are returned unchanged, so child views still see them.
        return insets
    }

    private fun loadTimeline() {
        // sortedBy is stable, so records with equal createdAt keep their repository order.
        val records = repository.getAll().sortedBy { it.createdAt }
        adapter.submitList(records)
        // Exactly one of the empty text and the list is visible at a time.
        binding.tvEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        binding.rvTimeline.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
    }
}
