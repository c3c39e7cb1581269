package com.talnemex.activity

import com.talnemex.utils.FtuInteractor
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler

/** The class of the screen that last started the app (FtuInteractor.updateLast); null when none did. */
internal fun readLastStartedActivityClass(): Class<*>? = FtuInteractor.readLast()?.let {
    try {
        Class.forName(it)
    } catch (e: ClassNotFoundException) {
        null
    }
}

/** Whether the app was in the background (no screen of it started) when asked. */
internal fun readWasInBackground(): Boolean = ForegroundBackgroundSwitchHandler.getInstance().isInBackground
