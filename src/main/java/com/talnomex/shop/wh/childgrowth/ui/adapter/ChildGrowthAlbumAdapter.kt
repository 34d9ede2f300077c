/*
 * Shows growth records as media covers: each row loads the record's mediaPath through Glide and
 * reports taps to the onItemClick callback. submitList replaces the whole list and rebinds every
 * row.
 */
package com.talnomex.shop.wh.childgrowth.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnomex.shop.wh.childgrowth.model.ChildGrowthRecord
import com.norvovia.databinding.ItemChildGrowthAlbumBinding
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class ChildGrowthAlbumAdapter(
    private val onItemClick: (ChildGrowthRecord) -> Unit
) : RecyclerView.Adapter<ChildGrowthAlbumAdapter.ViewHolder>() {

    private var items: List<ChildGrowthRecord> = emptyList()

    /**
     * The adapter keeps the caller's list by reference and redraws every row, because no diffing
     * is done. Row indexes stay in step only while that list is left unchanged between calls.
     */
    fun submitList(newList: List<ChildGrowthRecord>) {
        items = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemChildGrowthAlbumBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        private val binding: ItemChildGrowthAlbumBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChildGrowthRecord) {
            // Any mediaType other than exactly "video" gets the non-video label and hides the play
            // icon.
            binding.tvType.text = if (item.mediaType == "video") "视频" else "照片"
            binding.ivPlay.visibility = if (item.mediaType == "video") {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Cropping runs before rounding, so the 24-pixel corners are cut from the visible
            // cropped image.
            Glide.with(binding.root.context)
                .load(item.mediaPath)
                .transform(CenterCrop(), RoundedCorners(24))
                .into(binding.ivCover)

            // The listener is set again on each bind, so a recycled row reports the record it now
            // shows.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
