/*
 * Shows short toasts from any thread by posting to the main looper with the application context;
 * showMessage skips null or blank text.
 */
package app.live.notification

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.AppContext

/**
 * 在主线程弹出短 Toast
 */
object ToastHelper {

    fun show(message: String) {
        val context = AppContext.getContext()
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /** 空消息不弹 */
    fun showMessage(message: String?) {
        if (!message.isNullOrBlank()) show(message)
    }
}
