/*
 * Lists growth records as editable rows with title, content, age stage, tags, update time and an
 * optional thumbnail. submitList swaps the whole list and rebinds every row. Each ViewHolder uses
 * the adapter's shared formatter and passes edit and delete taps to the two constructor callbacks,
 * which carry out the actual change.
 */
package com.talnomex.shop.wh.childgrowth.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.norvovia.databinding.ItemChildGrowthRecordBinding
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChildGrowthRecordAdapter(
    private val onEditClick: (ChildGrowthRecord) -> Unit,
    private val onDeleteClick: (ChildGrowthRecord) -> Unit
) : RecyclerView.Adapter<ChildGrowthRecordAdapter.ViewHolder>() {

    private var records: List<ChildGrowthRecord> = emptyList()
    /**
     * One formatter serves all rows. It uses the device locale and default time zone, and bind
     * reads updatedAt as epoch milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    fun submitList(newList: List<ChildGrowthRecord>) {
        records = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemChildGrowthRecordBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(records[position])
    }

    override fun getItemCount(): Int = records.size

    inner class ViewHolder(
        private val binding: ItemChildGrowthRecordBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChildGrowthRecord) {
            // ifBlank also replaces a whitespace-only title or content with the placeholder, not
            // just an empty one.
            binding.tvTitle.text = item.title.ifBlank { "未命名记录" }
            binding.tvContent.text = item.content.ifBlank { "无文字内容" }
            binding.tvAge.text = item.ageStage
            binding.tvTags.text = item.tagsText()
            binding.tvTime.text = dateFormat.format(Date(item.updatedAt))
            // Any type other than "photo" or "video" shows the text-only label.
            binding.tvMediaType.text = when (item.mediaType) {
                "photo" -> "照片"
                "video" -> "视频"
                else -> "纯文字"
            }

            // Thumbnail visibility follows mediaPath alone, so a text-typed record that still has
            // a path shows an image. VISIBLE is set explicitly because a recycled row may have
            // been hidden.
            if (item.mediaPath.isBlank()) {
                binding.ivThumbnail.visibility = View.GONE
            } else {
                binding.ivThumbnail.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(item.mediaPath)
                    .transform(CenterCrop(), RoundedCorners(20))
                    .into(binding.ivThumbnail)
            }

            // Both listeners are attached again on each bind, so a recycled row passes on its
            // current record.
            binding.btnEdit.setOnClickListener {
                onEditClick(item)
            }
            binding.btnDelete.setOnClickListener {
                onDeleteClick(item)
            }
        }
    }
}
