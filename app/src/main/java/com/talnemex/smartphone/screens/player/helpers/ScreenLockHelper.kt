/*
 * Mirrors the player's locked-controls state onto the device, acting only on transitions in each
 * PlayerControllerState. Entering the lock sends an analytics action, locks hardware keys where
 * HomeKeyLocker reports full support, shows a short message and forces landscape through a
 * callback. Leaving the lock reverses those steps. isLocked guards each side, so a repeated
 * transition can't lock or unlock twice.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import android.widget.Toast
import com.talnemex.libcommonutils.Analytics
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.HomeKeyLocker

class ScreenLockHelper(
    private val activity: Activity,
    private val forceLockLandscape: () -> Unit,
    private val disableForceLock: () -> Unit,
    private val showMessage: (String, Int) -> Unit
) {
    /**
     * Lazy, so the support check runs only on the first lock or unlock; null means the keys are
     * never locked.
     */
    private val hardwareKeysLocker: HomeKeyLocker? by lazy {
        if (HomeKeyLocker.hardwareKeysLockFullySupported(activity))
            HomeKeyLocker()
        else
            null
    }

    var isLocked: Boolean = false
        private set

    private var lastState: ControlsUiModeState.Hidden? = null

    fun renderState(state: PlayerControllerState) {
        // Null unless the controls are hidden and flagged as locked; any other controls state
        // counts as unlocked.
        val newState = (state.controlsState as? ControlsUiModeState.Hidden)
            ?.takeIf(ControlsUiModeState.Hidden::isLocked)

        when {
            lastState != null && newState == null -> unlock()
            lastState == null && newState != null -> lockScreen()
        }

        // Stored on every call so that only changes between locked and unlocked trigger an action.
        lastState = newState
    }

    private fun lockScreen() {
        if (!isLocked) {
            Analytics.sendAction("Player", "Lock screen", "", 0L)
            isLocked = true
            hardwareKeysLocker?.lock(activity)
            val message = activity.getString(R.string.lock)
            showMessage(message, Toast.LENGTH_SHORT)
            forceLockLandscape()
        }
    }


    private fun unlock(): Boolean {
        if (isLocked) {
            isLocked = false
            hardwareKeysLocker?.unlock()
            val message = activity.getString(R.string.unlock)
            showMessage(message, Toast.LENGTH_SHORT)
            // Releases the landscape force lock that lockScreen applied.
            disableForceLock()
            return true
        }
        return false
    }
}
