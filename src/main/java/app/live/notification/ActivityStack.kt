/*
 * Tracks live activities in creation order: each is added on create and removed on destroy.
 * popToActivity uses this list to finish everything above the newest instance of a class. It only
 * works once registered with the Application for lifecycle callbacks.
 */
package app.live.notification

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 已创建、未销毁的 Activity（创建顺序）；App 注册为生命周期回调
 */
object ActivityStack : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    /** 关闭 [cls] 最上面一个实例之上的所有 Activity；栈里没有 [cls] 时不做什么 */
    fun popToActivity(cls: Class<out Activity>) {
        val index = activities.indexOfLast { cls.isInstance(it) }
        if (index < 0) return
        // drop iterates over a copy of the tail, so removals from later destroy callbacks cannot
        // disturb the loop; with A, B, A, C, popping to A finishes only C.
        activities.drop(index + 1).forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
