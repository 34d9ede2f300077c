// Stand-in for androidx.databinding:viewbinding (AGP's view-binding runtime), which the Maven
// registry here does not serve: the one-member interface that view-binding classes implement.
// `val root` compiles to the same getRoot() as the real Java interface.
package androidx.viewbinding

import android.view.View

/** A binding of a layout's views; [root] is the layout's outermost view. */
interface ViewBinding {
    val root: View
}
