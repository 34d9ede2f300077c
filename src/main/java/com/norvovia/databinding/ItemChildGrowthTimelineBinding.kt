/*
 * Gives typed access to one timeline entry: a root LinearLayout with five TextViews for age,
 * content, date, time and title, resolved once by inflate, which is the only way to construct it.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/item_child_growth_timeline.xml, written by hand in the form AGP generates.
 */
class ItemChildGrowthTimelineBinding private constructor(
    override val root: LinearLayout,
    val tvAge: TextView,
    val tvContent: TextView,
    val tvDate: TextView,
    val tvTime: TextView,
    val tvTitle: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemChildGrowthTimelineBinding {
            val root = inflater.inflate(R.layout.item_child_growth_timeline, parent, false) as LinearLayout
            // addView runs only when attachToParent is true and the parent is non-null; in every
            // other case the caller must attach the returned root.
            if (attachToParent) parent?.addView(root)
            // A missing id makes requireViewById throw IllegalArgumentException here.
            return ItemChildGrowthTimelineBinding(
                root,
                ViewCompat.requireViewById(root, R.id.tvAge),
                ViewCompat.requireViewById(root, R.id.tvContent),
                ViewCompat.requireViewById(root, R.id.tvDate),
                ViewCompat.requireViewById(root, R.id.tvTime),
                ViewCompat.requireViewById(root, R.id.tvTitle)
            )
        }
    }
}
