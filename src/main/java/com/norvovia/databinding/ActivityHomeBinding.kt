/*
 * Gives typed access to the home layout's root LinearLayout, the bottom divider View, the
 * ComposeView that hosts the bottom menu and the fragment container FrameLayout; inflate is the
 * only way to create an instance.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/activity_home.xml, written by hand in the form AGP generates.
 */
class ActivityHomeBinding private constructor(
    override val root: LinearLayout,
    val bottomLine: View,
    val bottomMenuView: ComposeView,
    val fragmentContainer: FrameLayout
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityHomeBinding {
            val root = inflater.inflate(R.layout.activity_home, null, false) as LinearLayout
            // The layout ids here are snake_case, so bottom_menu_view maps to the bottomMenuView
            // field and fragment_container to fragmentContainer.
            return ActivityHomeBinding(
                root,
                ViewCompat.requireViewById(root, R.id.bottom_line),
                ViewCompat.requireViewById(root, R.id.bottom_menu_view),
                ViewCompat.requireViewById(root, R.id.fragment_container)
            )
        }
    }
}
