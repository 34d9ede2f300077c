/*
 * Turns a string flag from the web page into a boolean and emits it on the fragment's flow.
 */
package com.norvovia.ui.web

internal suspend fun flowEmitCoroutine(fragment: BaseWebViewFragment, flag: String) {
    // Only the exact string "1" gives true, so "0", "true", "01" or an empty string all emit
    // false.
    fragment.boolFlow().emit(flag == "1")
}
