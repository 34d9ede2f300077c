/*
 * Draws records as a timeline in which a date header appears only on the first row of each day.
 * onBindViewHolder passes each record with the one above it, and bind compares their createdAt
 * days. Grouping is correct only when the submitted list keeps same-day records next to each
 * other.
 */
package com.talnomex.shop.wh.childgrowth.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.norvovia.databinding.ItemChildGrowthTimelineBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChildGrowthTimelineAdapter : RecyclerView.Adapter<ChildGrowthTimelineAdapter.ViewHolder>() {

    private var records: List<ChildGrowthRecord> = emptyList()
    /**
     * Day and time are formatted separately, so neighbours can be compared by day string while
     * each row still shows its own clock time.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * A full refresh matters here because each row's header depends on the row above. Inserting or
     * removing one record can change the header of the row below it.
     */
    fun submitList(newList: List<ChildGrowthRecord>) {
        records = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemChildGrowthTimelineBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // At position 0 getOrNull returns null, so previousDay becomes empty, never matches a
        // formatted day, and the first row always gets a header.
        holder.bind(records[position], records.getOrNull(position - 1))
    }

    override fun getItemCount(): Int = records.size

    inner class ViewHolder(
        private val binding: ItemChildGrowthTimelineBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChildGrowthRecord, previous: ChildGrowthRecord?) {
            val currentDay = dateFormat.format(Date(item.createdAt))
            val previousDay = previous?.let { dateFormat.format(Date(it.createdAt)) } ?: ""
            // The date header is shown only for the first record of each day
            binding.tvDate.visibility = if (currentDay == previousDay) View.GONE else View.VISIBLE
            binding.tvDate.text = currentDay
            binding.tvTime.text = timeFormat.format(Date(item.createdAt))
            binding.tvTitle.text = item.title.ifBlank { "记录了一段成长瞬间" }
            // When content is blank, the tags text is shown in its place.
            binding.tvContent.text = item.content.ifBlank { item.tagsText() }
            binding.tvAge.text = item.ageStage
        }
    }
}
