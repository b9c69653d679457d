/*
 * Writes debug lines and errors to Logcat under one tag; an error without a message is logged
 * under its class name.
 */
package app.core.android.main.util

import android.util.Log

object AppLogger {
    private const val TAG = "ConnectedCar"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun logError(error: Throwable) {
        Log.e(TAG, error.message ?: error.javaClass.simpleName, error)
    }
}
