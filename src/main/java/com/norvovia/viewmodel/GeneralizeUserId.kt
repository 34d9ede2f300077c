/*
 * Fetches member info for a user and returns its zbid, or an empty string when the lookup is
 * skipped, fails or has no such field.
 */
package com.norvovia.viewmodel

import mine.BeanFieldPicker
import app.request.MineManager

/** 查询推广者的 zbid，失败时返回空字符串。 */
internal suspend fun generalizeUserId(userId: String): String {
    // 固定 id 75999 不做查询
    if (userId == "75999") return ""
    val bean = runCatching { MineManager.fetchMemberInfo(userId) }.getOrNull()
        ?.takeIf { response -> response.isSuccess }
        ?.dataBean
    // The field is looked up under either key spelling.
    return BeanFieldPicker.pickString(bean, "zbid", "zbId").orEmpty()
}
