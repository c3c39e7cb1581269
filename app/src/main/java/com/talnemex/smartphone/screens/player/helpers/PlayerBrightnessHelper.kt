/*
 * Adjusts the player window's brightness without changing the system setting. The activity is
 * taken from LastStartedActivityLink when the view attaches and is held weakly until it detaches.
 * While overriding is on, changeBy steps from the last overridden value, or else from the window's
 * or the system's current brightness, and writes the result to the window. Turning overriding off
 * reverts the window to BRIGHTNESS_OVERRIDE_NONE but keeps the last value for when overriding
 * resumes.
 */
package com.talnemex.smartphone.screens.player.helpers

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager
import com.talnemex.app.TvApplication
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import java.lang.ref.WeakReference

class PlayerBrightnessHelper {
    private var shouldOverrideBrightness: Boolean = false

    var lastOverriddenBrightness: Float? = null
        private set

    /**
     * Held weakly so a destroyed activity can be collected; every write becomes a no-op once the
     * reference is cleared or gone.
     */
    private var resumedPlayerActivityRef: WeakReference<Activity>? = null

    fun onViewAttached() {
        resumedPlayerActivityRef = LastStartedActivityLink.getActivity()?.let { WeakReference(it) }
        updateBrightness()
    }

    fun setOverridingSystemBrightness(shouldOverrideBrightness: Boolean) {
        this.shouldOverrideBrightness = shouldOverrideBrightness
        updateBrightness()
    }

    fun onViewDetached() {
        resumedPlayerActivityRef = null
    }

    fun changeBy(diff: Float) {
        if (!shouldOverrideBrightness) return

        // The first change seeds from the window's own value, then from system brightness; later
        // changes build on the stored value.
        val currentBrightness = lastOverriddenBrightness ?: getScreenBrightness()

        if (currentBrightness != null) {
            // Clamped to 0.02..1, so the screen never goes fully dark; for example 0.05 - 0.1
            // gives 0.02.
            val newBrightness = (currentBrightness + diff)
                .coerceIn(MIN_SCREEN_BRIGHTNESS, MAX_SCREEN_BRIGHTNESS)

            lastOverriddenBrightness = newBrightness
            updateActivityBrightness(newBrightness)
        }
    }

    private fun updateBrightness() {
        val brightness = lastOverriddenBrightness
            ?.takeIf { shouldOverrideBrightness }
            ?: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

        updateActivityBrightness(brightness)
    }

    private fun updateActivityBrightness(brightness: Float) {
        resumedPlayerActivityRef
            ?.get()
            ?.let { activity ->
                activity.window.attributes.also { params ->
                    if (params.screenBrightness != brightness) {
                        params.screenBrightness = brightness
                        activity.window.attributes = params
                    }
                }
            }
    }

    private fun getScreenBrightness(): Float? {
        return resumedPlayerActivityRef
            ?.get()
            ?.let { getActivityBrightness(it) ?: getSystemBrightness() }
    }

    private fun getActivityBrightness(activity: Activity): Float? {
        val brightness = activity.window.attributes.screenBrightness
        // A negative value means the window has no override (BRIGHTNESS_OVERRIDE_NONE is -1), so
        // the caller falls back to the system value.
        return if (brightness >= 0) brightness else null
    }

    private fun getSystemBrightness(): Float? {
        return try {
            // System brightness runs 0..255 here, so 128 gives about 0.5. A missing setting throws
            // and yields null, in which case changeBy does nothing.
            Settings.System.getInt(
                TvApplication.instance.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            ) / MAX_SYSTEM_BRIGHTNESS
        } catch (t: Throwable) {
            null
        }
    }

    companion object {
        private const val MIN_SCREEN_BRIGHTNESS = 0.02f
        private const val MAX_SYSTEM_BRIGHTNESS = 255f
        private const val MAX_SCREEN_BRIGHTNESS = 1f
    }
}
