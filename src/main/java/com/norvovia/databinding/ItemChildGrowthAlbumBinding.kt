/*
 * Gives typed access to one album cell: a FrameLayout root holding the cover image, a play-icon
 * ImageView and a type TextView, built only through inflate.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/item_child_growth_album.xml, written by hand in the form AGP generates.
 */
class ItemChildGrowthAlbumBinding private constructor(
    override val root: FrameLayout,
    val ivCover: ImageView,
    val ivPlay: ImageView,
    val tvType: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemChildGrowthAlbumBinding {
            // Inflating against the parent with attach set to false gives the root layout params
            // of the parent's type without adding it.
            val root = inflater.inflate(R.layout.item_child_growth_album, parent, false) as FrameLayout
            // A RecyclerView adapter passes false here, because the RecyclerView adds item views
            // itself.
            if (attachToParent) parent?.addView(root)
            return ItemChildGrowthAlbumBinding(
                root,
                ViewCompat.requireViewById(root, R.id.ivCover),
                ViewCompat.requireViewById(root, R.id.ivPlay),
                ViewCompat.requireViewById(root, R.id.tvType)
            )
        }
    }
}
