package resources

import androidx.annotation.StringRes
import app.AppContext

/** 读取字符串资源 */
fun getString(@StringRes resId: Int): String = AppContext.getContext().getString(resId)
