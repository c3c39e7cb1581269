/*
 * Shows an extra video on the shared player layout and hands rendering, toasts and key events to a
 * PlayerUiHolder. The holder's gesture callbacks go to the presenter's player, and they look up
 * the presenter only when they fire. The holder is attached after the base attach and detached
 * before the base detach, so its lifetime sits inside the presenter's. Back navigation and close
 * both finish the activity.
 */
package com.talnemex.smartphone.screens.extravideo

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.kotlin.extensions.finishSafe
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.state.ControllerStateWithContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

class ExtraVideoView(
    private val activity: FragmentActivity,
    private val router: Router,
    inflater: RootViewInflater
) : MvpView<ExtraVideoPresenter>() {

    /**
     * Kotlin sets up properties in the order they are declared, so rootView and dialogsHolder must
     * stay above playerHolder, which uses both.
     */
    private val rootView: View = inflater.inflateRootView(R.layout.screen_player)

    private val dialogsHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Each lambda reads presenter through safe calls at call time, so gestures that arrive before
     * attach or after detach are dropped. Ads and fullscreen-only mode are turned off for this
     * screen.
     */
    private val playerHolder = PlayerUiHolder(
        activity = activity,
        rootView = rootView,
        dialogsHolder = dialogsHolder,
        router = router,
        changeVolumeByValue = { presenter?.player?.changeVolumeByValue(it) },
        hideControls = { presenter?.player?.hideControls() },
        showHud = { presenter?.player?.showHUD() },
        showControls = { presenter?.player?.tickleControls() },
        updateUserInteracting = { presenter?.player?.updateUserInteracting(it) },
        unlockScreen = { presenter?.player?.unlockScreen() },
        navigateOnBack = { activity.finishSafe() },
        onlyFullscreen = false,
        canShowAds = false,
        changeBrightnessBy = { presenter?.player?.changeBrightnessBy(it) },
        changeVolumeBy = { presenter?.player?.changeVolumeBy(it) },
        switchScale = { presenter?.player?.switchToNextScale(it) },
        showOptions = { presenter?.player?.showOptions() },
        startPlaying = { presenter?.player?.loadStreamAndPlay() },
        togglePlayPause = { presenter?.player?.togglePlayPause() },
        onRewindPressed = { presenter?.player?.onRewindPressed(it) },
        onRewindReleased = { presenter?.player?.onRewindReleased() },
        onSeekPressedOnPositionMs = { presenter?.player?.onSeekPressedOnPositionMs(it) },
        onSeekReleased = { presenter?.player?.onSeekReleased() },
        expandRelated = { presenter?.player?.expandRelated() },
        collapseRelated = { presenter?.player?.collapseRelated() }
    )

    override fun onPresenterAttached() {
        super.onPresenterAttached()
        playerHolder.onAttached()
    }

    override fun onPresenterDetached() {
        playerHolder.onDetached()
        super.onPresenterDetached()
    }

    fun renderState(state: ControllerStateWithContent) {
        // Splits the combined state into the controller state and the content, which the holder
        // takes as separate arguments.
        playerHolder.renderState(state.controllerState, state.playableContent)
    }

    fun showToast(text: String, duration: Int) {
        playerHolder.showToast(text, duration)
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Passes the holder's Boolean result back unchanged.
        return playerHolder.handleKeyDown(keyCode, event)
    }

    fun close() {
        activity.finishSafe()
    }
}
