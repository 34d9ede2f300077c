/*
 * Distinguishes an internal path target from a link carried by a configured swipe item.
 */
package app.cydalix

import com.norvovia.bean.SwipeItemBean

internal sealed interface LiveLinkTarget {
    data class InternalPath(val path: String) : LiveLinkTarget

    data class ConfiguredLink(val item: SwipeItemBean) : LiveLinkTarget
}
