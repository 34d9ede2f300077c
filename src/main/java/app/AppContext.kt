/*
 * Holds the application context for global use; init must run before getContext, or reading the
 * lateinit field throws.
 */
package app

import android.content.Context

/**
 * 全局 Application Context，由 Application.onCreate 设置
 */
object AppContext {

    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = context
}
