/*
 * Gives typed access to the album screen's root LinearLayout, back button, album RecyclerView and
 * empty-state TextView; the constructor is private, so inflate is the only way to get an instance.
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
 * View binding of layout/activity_child_growth_album.xml, written by hand in the form AGP generates.
 */
class ActivityChildGrowthAlbumBinding private constructor(
    override val root: LinearLayout,
    val btnBack: Button,
    val rvAlbum: RecyclerView,
    val tvEmpty: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityChildGrowthAlbumBinding {
            // A null parent inflates the root detached, and the cast throws ClassCastException if
            // the layout's root is ever anything but a LinearLayout.
            val root = inflater.inflate(R.layout.activity_child_growth_album, null, false) as LinearLayout
            return ActivityChildGrowthAlbumBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btnBack),
                ViewCompat.requireViewById(root, R.id.rvAlbum),
                ViewCompat.requireViewById(root, R.id.tvEmpty)
            )
        }
    }
}
