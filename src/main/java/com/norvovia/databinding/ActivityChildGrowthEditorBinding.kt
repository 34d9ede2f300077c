/*
 * Gives typed access to the editor screen's thirteen views: the root, five buttons for back,
 * delete, photo, video and save, three text fields, the preview image, the age Spinner and two
 * TextViews. inflate builds the whole tree detached and looks up each child once, so callers read
 * fields instead of searching the hierarchy.
 */
package com.norvovia.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.norvovia.R

/**
 * View binding of layout/activity_child_growth_editor.xml, written by hand in the form AGP generates.
 */
class ActivityChildGrowthEditorBinding private constructor(
    override val root: LinearLayout,
    val btnBack: Button,
    val btnDelete: Button,
    val btnPickPhoto: Button,
    val btnPickVideo: Button,
    val btnSave: Button,
    val etContent: EditText,
    val etTags: EditText,
    val etTitle: EditText,
    val ivPreview: ImageView,
    val spAge: Spinner,
    val tvMediaHint: TextView,
    val tvPageTitle: TextView
) : ViewBinding {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityChildGrowthEditorBinding {
            // Nothing attaches the returned root here, so the caller must add it, for example with
            // setContentView; the cast assumes the layout's root stays a LinearLayout.
            val root = inflater.inflate(R.layout.activity_child_growth_editor, null, false) as LinearLayout
            // Arguments follow the constructor's field order. requireViewById throws
            // IllegalArgumentException when an id is missing, so a renamed view fails at inflation
            // rather than later.
            return ActivityChildGrowthEditorBinding(
                root,
                ViewCompat.requireViewById(root, R.id.btnBack),
                ViewCompat.requireViewById(root, R.id.btnDelete),
                ViewCompat.requireViewById(root, R.id.btnPickPhoto),
                ViewCompat.requireViewById(root, R.id.btnPickVideo),
                ViewCompat.requireViewById(root, R.id.btnSave),
                ViewCompat.requireViewById(root, R.id.etContent),
                ViewCompat.requireViewById(root, R.id.etTags),
                ViewCompat.requireViewById(root, R.id.etTitle),
                ViewCompat.requireViewById(root, R.id.ivPreview),
                ViewCompat.requireViewById(root, R.id.spAge),
                ViewCompat.requireViewById(root, R.id.tvMediaHint),
                ViewCompat.requireViewById(root, R.id.tvPageTitle)
            )
        }
    }
}
