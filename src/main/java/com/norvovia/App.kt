package com.norvovia

import android.app.Application
import app.AppContext

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
    }
}
