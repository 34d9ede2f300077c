/*
 * Every call goes to Log.d, with the tag LogUtils when none is given; log and logDebug are aliases
 * of d.
 */
package app.live.notification

import android.util.Log

/**
 * 调试日志
 */
object LogUtils {

    private const val TAG = "LogUtils"

    fun d(message: String) = d(TAG, message)

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(message: String) = d(TAG, message)

    fun log(tag: String, message: String) = d(tag, message)

    fun logDebug(tag: String, message: String) = d(tag, message)
}
