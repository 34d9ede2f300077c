// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no registry here serves:
// only the members the app calls. It keeps the tags in memory; no push service is contacted, and
// push is never stopped here, so resumePush has nothing to resume.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {

    /** Tags last set through [setTags]. */
    @Volatile
    var tags: Set<String> = emptySet()
        private set

    @JvmStatic
    fun setTags(context: Context, sequence: Int, tags: Set<String>) {
        this.tags = tags.toSet()
    }

    @JvmStatic
    fun resumePush(context: Context) {
    }
}
