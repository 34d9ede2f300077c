/*
 * Gives typed access to the timeline screen's root LinearLayout, back button, timeline
 * RecyclerView and empty-state TextView, all resolved once in inflate, which is the only way to
 * build an instance.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/activity_child_growth_timeline.xml, written by hand in the form AGP generates.
 */
class ActivityChildGrowthTimelineBinding private constructor(
    override val root: LinearLayout,
    val btnBack: Button,
    val rvTimeline: RecyclerView,
    val tvEmpty: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityChildGrowthTimelineBinding {
            val root = inflater.inflate(R.layout.activity_child_growth_timeline, null, false) as LinearLayout
            // Each lookup uses requireViewById, which throws IllegalArgumentException if the id is
            // absent, so a layout missing any of these views fails at inflation.
            return ActivityChildGrowthTimelineBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btnBack),
                ViewCompat.requireViewById(root, R.id.rvTimeline),
                ViewCompat.requireViewById(root, R.id.tvEmpty)
            )
        }
    }
}
