/*
 * Application entry point: it initializes AppContext first, then registers ActivityStack for every
 * activity's lifecycle callbacks.
 */
package com.norvovia

import android.app.Application
import app.AppContext
import app.live.notification.ActivityStack

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        registerActivityLifecycleCallbacks(ActivityStack)
    }
}
