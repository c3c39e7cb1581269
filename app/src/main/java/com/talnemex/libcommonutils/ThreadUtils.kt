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

    /** Posts [action] to the main thread, to run after [delay] [unit]s (at once by default). */
    @JvmStatic
    @JvmOverloads
    fun postOnUiThread(action: () -> Unit, unit: TimeUnit = TimeUnit.MILLISECONDS, delay: Int = 0) {
        mainHandler.postDelayed(action, unit.toMillis(delay.toLong()))
    }
}
