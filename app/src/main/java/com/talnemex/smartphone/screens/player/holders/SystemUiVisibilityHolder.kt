/*
 * Turns touches on the player's touch overlay into player actions and keeps the window's system UI
 * flags in step with the player state and fullscreen mode. Each touch is first offered to the
 * overlay container, and only touches it does not consume reach a gesture detector. That
 * detector's tap, scroll and fling handlers call the constructor callbacks. The handlers read the
 * state last passed to update, and setFullscreen re-runs update so the flags follow the mode.
 */
package com.talnemex.smartphone.screens.player.holders

import android.annotation.SuppressLint
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import com.talnemex.app.TvApplication
import com.talnemex.libapplication.common.ApplicationInfoHelper
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.Log
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class SystemUiVisibilityHolder(
    private val rootView: View,
    private val showControls: () -> Unit,
    private val hideControls: () -> Unit,
    private val collapseRelated: () -> Unit,
    private val changeBrightnessBy: (Float) -> Unit,
    private val changeVolumeBy: (Float) -> Unit,
    private val unlock: () -> Unit,
    private val updateUserInteracting: (Boolean) -> Unit,
    private val showToast: (String, Int) -> Unit,
    private val switchToNextContent: () -> Unit,
    private val switchToPreviousContent: () -> Unit
) {
    /**
     * Flag sets written to rootView.systemUiVisibility by update; SYSTEM_UI_IMMERSIVE_COMPAT is 0
     * below KitKat, so OR-ing it in adds nothing there.
     */
    companion object {
        private val SYSTEM_UI_IMMERSIVE_COMPAT = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_IMMERSIVE
        } else {
            0
        }

        private val systemUiVisible = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        /**
         * Hidden keeps every visible layout flag and adds hiding the navigation and status bars,
         * plus immersive mode where available.
         */
        private val systemUiHidden = systemUiVisible or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                SYSTEM_UI_IMMERSIVE_COMPAT

        /**
         * Used outside fullscreen: unlike systemUiVisible it leaves out LAYOUT_HIDE_NAVIGATION,
         * and below KitKat no flags are set.
         */
        private val systemUiVisibleWithNavOffsets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            0
        }
    }

    private val touchHandlingOverlay = rootView.findViewById<View>(R.id.touchHandlingOverlay)
    private val overlayContainer = rootView.findViewById<FrameLayout>(R.id.overlayContainer)
    /**
     * Last state given to update; gesture handlers read it, so until the first update they see
     * InitialLoading's controls state.
     */
    private var state: PlayerControllerState = PlayerControllerState.InitialLoading
    /**
     * Cached flags, so update only touches the view when they change; seeded from rootView in
     * init.
     */
    private var currentSystemUiVisibility: Int = 0
    /**
     * Changed only through setFullscreen; scroll adjustments and some flings act only while it is
     * true.
     */
    private var isFullscreen = false

    init {
        currentSystemUiVisibility = rootView.systemUiVisibility
        val gestureDetector = GestureDetectorCompat(rootView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                // With hidden controls a tap shows them, or only shows the unlock message if
                // locked; with shown controls it collapses an expanded related list first,
                // otherwise hides the controls; other states ignore the tap.
                when (val controlsState = state.controlsState) {
                    is ControlsUiModeState.Hidden -> if (controlsState.isLocked) {
                        showToast(rootView.resources.getString(R.string.unlock_message), Toast.LENGTH_SHORT)
                    } else {
                        showControls()
                    }
                    is ControlsUiModeState.Shown.Controls -> if (controlsState.relatedExpanded) {
                        collapseRelated()
                    } else {
                        hideControls()
                    }
                    else -> Unit
                }
                // The tap counts as handled in every state.
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null || e2 == null) {
                    return false
                }
                val controlsState = state.controlsState
                // Only a mostly vertical drag (|dx| < |dy| measured from the gesture start) while
                // controls are hidden, unlocked and fullscreen adjusts levels.
                if (controlsState is ControlsUiModeState.Hidden
                        && !controlsState.isLocked
                        && isFullscreen
                        && abs(e1.x - e2.x) < abs(e1.y - e2.y)) {
                    // distanceY is the move since the previous scroll event, positive when the
                    // finger moves up, divided by half the overlay height (integer-divided): with
                    // height 1000 a 50 px move gives 50 / 500 = 0.1, so dragging half the height
                    // gives a total delta of 1.
                    val scrollMaxHeightFraction = distanceY / (touchHandlingOverlay.height / 2)
                    // Where the drag started picks the target: left half brightness, right half
                    // volume, whatever the layout direction.
                    if (e1.x < touchHandlingOverlay.width / 2) {
                        changeBrightnessBy(scrollMaxHeightFraction)
                    } else {
                        changeVolumeBy(scrollMaxHeightFraction)
                    }
                }
                return true
            }

            // Start-to-end is the only fling that unlocks; when unlocked it goes to the previous
            // content, but with controls shown only if the related list is collapsed and the
            // player is fullscreen.
            private fun handleStartToEndFling() {
                when (val controlsState = state.controlsState) {
                    is ControlsUiModeState.Shown.Controls -> if (!controlsState.relatedExpanded) {
                        if (isFullscreen) {
                            switchToPreviousContent()
                        }
                    }
                    is ControlsUiModeState.Hidden -> if (controlsState.isLocked) {
                        unlock()
                    } else {
                        switchToPreviousContent()
                    }
                    else -> Unit
                }
            }

            // Mirror of handleStartToEndFling toward the next content, except that a locked player
            // ignores it.
            private fun handleEndToStartFling() {
                when (val controlsState = state.controlsState) {
                    is ControlsUiModeState.Shown.Controls -> if (!controlsState.relatedExpanded) {
                        if (isFullscreen) {
                            switchToNextContent()
                        }
                    }
                    is ControlsUiModeState.Hidden -> if (!controlsState.isLocked) {
                        switchToNextContent()
                    }
                    else -> Unit
                }
            }

            private fun handleHorizontalFling(isFlingLeftToRight: Boolean) {
                val rtl = ApplicationInfoHelper.isRTL(TvApplication.getInstance())
                // Maps the physical direction onto layout direction: in left-to-right layouts a
                // left-to-right fling is start-to-end, and in right-to-left layouts the opposite
                // fling is.
                if (rtl && !isFlingLeftToRight || !rtl && isFlingLeftToRight) {
                    handleStartToEndFling()
                } else {
                    handleEndToStartFling()
                }
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null || e2 == null) {
                    return false
                }
                val dy = e2.y - e1.y
                val dx = e2.x - e1.x
                // A fling counts only if mostly horizontal and longer than a tenth of the overlay
                // width (more than 108 px on a 1080 px overlay), and faster than 100 px/s either
                // way; positive velocityX means left to right.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchHandlingOverlay.width / 10) {
                    return when {
                        velocityX > 100 -> {
                            handleHorizontalFling(true)
                            true
                        }
                        velocityX < -100 -> {
                            handleHorizontalFling(false)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                return false
            }
        })

        touchHandlingOverlay.setOnTouchListener { _, event ->
            Log.d(this@SystemUiVisibilityHolder, event.action.toString())
            // Reports interaction as ongoing for every action except UP and CANCEL, so the end of
            // a gesture clears it.
            updateUserInteracting(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)

            // The overlay container gets the event first; an exception from it counts as not
            // handled, and only unhandled events feed the gesture detector.
            if (runCatching { overlayContainer.dispatchTouchEvent(event) }.getOrNull() != true) {
                gestureDetector.onTouchEvent(event)
            }
            // Consuming every event keeps the rest of each gesture coming to this overlay.
            true
        }
    }

    /**
     * Must be called on each state change. It stores the state for the gesture handlers and picks
     * flags: bars hidden in fullscreen during ads or with hidden controls, shown in fullscreen
     * otherwise, and systemUiVisibleWithNavOffsets outside fullscreen.
     */
    fun update(state: PlayerControllerState) {
        this.state = state
        val newVisibility =
                if (isFullscreen) {
                    if (state is PlayerControllerState.Advertising || state.controlsState is ControlsUiModeState.Hidden) {
                        systemUiHidden
                    } else {
                        systemUiVisible
                    }
                } else {
                    systemUiVisibleWithNavOffsets
                }
        // Writes only on change, so repeated identical states cost no view update.
        if (currentSystemUiVisibility != newVisibility) {
            currentSystemUiVisibility = newVisibility
            rootView.systemUiVisibility = newVisibility
        }
    }

    fun setFullscreen(isFullscreen: Boolean) {
        // Leaving fullscreen clears any padding left on the container by inset fitting.
        if (!isFullscreen) {
            overlayContainer.setPadding(0, 0, 0, 0)
        }
        // Assigned before update, so the flags are chosen for the new mode.
        this.isFullscreen = isFullscreen
        update(state)
        overlayContainer.fitsSystemWindows = isFullscreen
        // Re-dispatches insets, so the changed fitsSystemWindows takes effect now.
        ViewCompat.requestApplyInsets(overlayContainer)
    }
}
