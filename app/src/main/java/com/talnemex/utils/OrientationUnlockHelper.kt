package com.talnemex.utils

import android.app.Activity
import android.view.OrientationEventListener

/**
 * A temporary orientation lock (portrait or landscape, as the user chose with the fullscreen
 * button): it holds until the device is turned into the locked orientation, then it ends and
 * [OrientationUnlockCallback.unlock] lets the orientation follow the device again.
 */
class OrientationUnlockHelper(activity: Activity, private val callback: OrientationUnlockCallback) {
    interface OrientationUnlockCallback {
        fun unlock()
    }

    private enum class Lock { PORTRAIT, LANDSCAPE }

    private var lock: Lock? = null

    private val listener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(degrees: Int) {
            if (degrees == ORIENTATION_UNKNOWN) return
            val landscape = degrees in 60..120 || degrees in 240..300
            val portrait = degrees < 30 || degrees > 330 || degrees in 150..210
            if (lock == Lock.LANDSCAPE && landscape || lock == Lock.PORTRAIT && portrait) {
                disable()
                callback.unlock()
            }
        }
    }

    fun lockPortrait() = lock(Lock.PORTRAIT)

    fun lockLandscape() = lock(Lock.LANDSCAPE)

    fun isLocked() = lock != null

    fun disable() {
        lock = null
        listener.disable()
    }

    private fun lock(lock: Lock) {
        this.lock = lock
        if (listener.canDetectOrientation()) listener.enable()
    }
}
