package com.talnemex.utils

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Context

/**
 * Locks the hardware keys (home, recents) while the player's screen is locked, by pinning the
 * activity (lock task mode). Only where the device lets the app pin itself without asking.
 */
class HomeKeyLocker {
    private var lockedActivity: Activity? = null

    fun lock(activity: Activity) {
        activity.startLockTask()
        lockedActivity = activity
    }

    fun unlock() {
        lockedActivity?.stopLockTask()
        lockedActivity = null
    }

    companion object {
        fun hardwareKeysLockFullySupported(activity: Activity): Boolean =
            (activity.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager)
                ?.isLockTaskPermitted(activity.packageName) == true
    }
}
