package com.talnemex.libcommonutils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/** Running code on the main (UI) thread. */
object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [action] now when on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    /** Posts [action] to the main thread, to run at once. */
    @JvmStatic
    fun postOnUiThread(action: () -> Unit) = postOnUiThread(action, TimeUnit.MILLISECONDS, 0)

    /** Posts [action] to the main thread, to run after [delay] [unit]s. */
    @JvmStatic
    fun postOnUiThread(action: () -> Unit, unit: TimeUnit, delay: Int) {
        mainHandler.postDelayed(action, unit.toMillis(delay.toLong()))
    }
}
