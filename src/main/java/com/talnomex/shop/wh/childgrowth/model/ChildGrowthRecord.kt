/*
 * Holds one growth entry's text, age stage, tags, media path and type, and timestamps, and is
 * parcelable so it can be passed between Android components.
 */
package com.talnomex.shop.wh.childgrowth.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChildGrowthRecord(
    val id: String,
    val title: String,
    val content: String,
    val ageStage: String,
    val tags: List<String>,
    val mediaPath: String,
    val mediaType: String,
    val createdAt: Long,
    val updatedAt: Long
) : Parcelable {
    /**
     * Returns fixed placeholder text when the tag list is empty.
     */
    fun tagsText(): String {
        if (tags.isEmpty()) {
            return "未设置标签"
        }
        return tags.joinToString(" · ")
    }
}
