/*
 * Chooses the player activity's requested orientation from three inputs: a force lock, a temporary
 * lock held by OrientationUnlockHelper, and whether the player is idle. resetOrientation is the
 * one place that restores orientation. It does nothing until onResume has captured the activity's
 * original requestedOrientation, and it is skipped while either lock is active. Releasing the
 * temporary lock with autorotate on, or entering the idle state, posts a restore one second later
 * on the handler; other state changes restore at once.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Handler
import android.provider.Settings
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.OrientationUnlockHelper

class OrientationHelper(val activity: Activity) {
    private var isIdleState: Boolean = false
    private var mForceLock: Boolean = false
    internal val handler = Handler()
    /**
     * -1 means not captured yet; resetOrientation refuses to act until onResume fills this in.
     */
    private var defaultOrientation = -1
    private var mForceRotationEnabled = true

    private val mOrientationUnlockCallback: OrientationUnlockHelper.OrientationUnlockCallback =
        object : OrientationUnlockHelper.OrientationUnlockCallback {

            override fun unlock() {
                if (isAutorotateEnabled()) {
                    // The restore is skipped entirely when system autorotate is off, so the
                    // temporary lock's orientation stays until something else calls
                    // resetOrientation.
                    handler.postDelayed({ resetOrientation() }, ORIENTATION_RESTORE_DELAY.toLong())
                }
            }
        }

    private var mOrientationUnlockHelper = OrientationUnlockHelper(activity, mOrientationUnlockCallback)

    fun onResume() {
        // Captured only on the first resume, so a later resume after a lock change can't overwrite
        // the original with a locked value.
        if (defaultOrientation == -1) {
            defaultOrientation = activity.requestedOrientation
        }
        resetOrientation()
    }

    fun onPause() {
        disableTemporaryLock()
    }

    fun setForceRotationEnabled(forceRotationEnabled: Boolean) {
        mForceRotationEnabled = forceRotationEnabled
    }

    fun setForceLockEnabled(forceLock: Boolean) {
        mForceLock = forceLock
    }

    fun isForceRotationEnabled(): Boolean {
        return mForceRotationEnabled
    }

    fun lockPortrait() {
        mOrientationUnlockHelper.lockPortrait()
        // With autorotate on, portrait follows the sensor in either direction; with it off, USER
        // defers to the user's rotation preference.
        activity.requestedOrientation = if (isAutorotateEnabled()) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else
            ActivityInfo.SCREEN_ORIENTATION_USER
    }

    fun lockLandscape() {
        mOrientationUnlockHelper.lockLandscape()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }


    /**
     * Drops any temporary lock first so that the force lock alone governs; only disableForceLock
     * restores the orientation afterwards.
     */
    fun forceLockLandscape() {
        disableTemporaryLock()
        mForceLock = true
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }


    fun disableForceLock() {
        // Acts only when a force lock was set, so repeated calls don't reset the orientation.
        if (mForceLock) {
            mForceLock = false
            mOrientationUnlockHelper.disable()
            resetOrientation()
        }
    }

    private fun disableTemporaryLock() {
        mOrientationUnlockHelper.disable()
    }

    fun updateState(state: PlayerControllerState) {
        isIdleState = state is PlayerControllerState.Idle
        // The idle restore waits ORIENTATION_RESTORE_DELAY (1000 ms). A pending post isn't
        // cancelled, but resetOrientation reads isIdleState when it runs, so it follows the latest
        // state.
        if (isIdleState) {
            handler.postDelayed({ resetOrientation() }, ORIENTATION_RESTORE_DELAY.toLong())
        } else {
            resetOrientation()
        }
    }

    internal fun resetOrientation() {
        if (!mForceLock &&
            !mOrientationUnlockHelper.isLocked() &&
            defaultOrientation != -1
        ) {
            // Idle returns to the captured default. Otherwise the orientation becomes USER only
            // when autorotate is on; with autorotate off, the current orientation is left as is.
            when {
                isIdleState -> {
                    activity.requestedOrientation = defaultOrientation
                }
                isAutorotateEnabled() -> {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        }
    }

    internal fun isAutorotateEnabled(): Boolean {
        // Reads the system accelerometer-rotation setting, treating a missing value as 0 (off).
        return Settings.System.getInt(
            activity.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
    }

    companion object {
        private const val ORIENTATION_RESTORE_DELAY = 1000
    }
}
