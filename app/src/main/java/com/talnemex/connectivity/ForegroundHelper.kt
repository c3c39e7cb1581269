package com.talnemex.connectivity

import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import rx.Observable

/** Whether the app is in the foreground, now and at each switch. */
object ForegroundHelper {
    fun observeForegroundState(): Observable<Boolean> =
        ForegroundBackgroundSwitchHandler.getInstance().observeInBackground().map { !it }
}
