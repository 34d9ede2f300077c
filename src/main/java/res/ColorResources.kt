/*
 * Resolves a color resource id to an ARGB int using the application context.
 */
package res

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.AppContext

/**
 * 颜色资源读取
 */
object ColorResources {

    @ColorInt
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(AppContext.getContext(), id)
}
