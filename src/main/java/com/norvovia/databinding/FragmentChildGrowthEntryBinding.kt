/*
 * Gives typed access to the growth-record list fragment's root, its album, quick-add and timeline
 * buttons, the records RecyclerView, two filter Spinners and the empty-state TextView. inflate
 * takes the parent and attach flag in the same form Fragment.onCreateView receives them.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/fragment_child_growth_entry.xml, written by hand in the form AGP generates.
 */
class FragmentChildGrowthEntryBinding private constructor(
    override val root: LinearLayout,
    val btnAlbum: Button,
    val btnQuickAdd: Button,
    val btnTimeline: Button,
    val rvRecords: RecyclerView,
    val spAgeFilter: Spinner,
    val spTagFilter: Spinner,
    val tvEmpty: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentChildGrowthEntryBinding {
            // The parent is passed so the root gets layout params generated from it, while
            // attaching is left to the next line.
            val root = inflater.inflate(R.layout.fragment_child_growth_entry, parent, false) as LinearLayout
            // With attachToParent true but a null parent, nothing is attached; a fragment passes
            // false, because the FragmentManager adds the view itself.
            if (attachToParent) parent?.addView(root)
            return FragmentChildGrowthEntryBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btnAlbum),
                ViewCompat.requireViewById(root, R.id.btnQuickAdd),
                ViewCompat.requireViewById(root, R.id.btnTimeline),
                ViewCompat.requireViewById(root, R.id.rvRecords),
                ViewCompat.requireViewById(root, R.id.spAgeFilter),
                ViewCompat.requireViewById(root, R.id.spTagFilter),
                ViewCompat.requireViewById(root, R.id.tvEmpty)
            )
        }
    }
}
