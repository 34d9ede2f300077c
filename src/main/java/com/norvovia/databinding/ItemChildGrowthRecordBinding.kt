/*
 * Gives typed access to one record row: a root LinearLayout, edit and delete buttons, a thumbnail,
 * and six TextViews for age, content, media type, tags, time and title. inflate resolves all nine
 * children once, so whoever keeps the instance can rebind the row without searching the view tree.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/item_child_growth_record.xml, written by hand in the form AGP generates.
 */
class ItemChildGrowthRecordBinding private constructor(
    override val root: LinearLayout,
    val btnDelete: Button,
    val btnEdit: Button,
    val ivThumbnail: ImageView,
    val tvAge: TextView,
    val tvContent: TextView,
    val tvMediaType: TextView,
    val tvTags: TextView,
    val tvTime: TextView,
    val tvTitle: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemChildGrowthRecordBinding {
            // With a null parent, the inflater drops the root's layout_ attributes; with a parent,
            // they become params of that parent's type.
            val root = inflater.inflate(R.layout.item_child_growth_record, parent, false) as LinearLayout
            // For RecyclerView items the flag must be false: the RecyclerView adds the view
            // itself, and adding a view that already has a parent throws IllegalStateException.
            if (attachToParent) parent?.addView(root)
            return ItemChildGrowthRecordBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btnDelete),
                ViewCompat.requireViewById(root, R.id.btnEdit),
                ViewCompat.requireViewById(root, R.id.ivThumbnail),
                ViewCompat.requireViewById(root, R.id.tvAge),
                ViewCompat.requireViewById(root, R.id.tvContent),
                ViewCompat.requireViewById(root, R.id.tvMediaType),
                ViewCompat.requireViewById(root, R.id.tvTags),
                ViewCompat.requireViewById(root, R.id.tvTime),
                ViewCompat.requireViewById(root, R.id.tvTitle)
            )
        }
    }
}
