/*
 * Converts a color string to a Compose Color through the Android platform parser, returning the
 * default for any exception the parser throws.
 */
package com.norvovia.utils

import androidx.compose.ui.graphics.Color

/**
 * 颜色字符串解析
 */
object ColorUtils {

    /** 解析 "#RRGGBB" / "#AARRGGBB" 等颜色字符串；为空或无法解析时返回 [defaultColor] */
    fun parseColor(color: String?, defaultColor: Color): Color = try {
        Color(android.graphics.Color.parseColor(color))
    } catch (e: Exception) {
        defaultColor
    }
}
