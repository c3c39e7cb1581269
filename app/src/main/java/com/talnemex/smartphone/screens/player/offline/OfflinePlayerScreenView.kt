/*
 * Builds the offline player screen by inflating the player layout and handing it to a
 * PlayerUiHolder, which draws controls and turns user gestures into calls on the presenter's
 * player. Data flows one way: the presenter pushes ControllerStateWithContent into renderState,
 * and the holder renders it. Control flows back through the callbacks to presenter?.player. The
 * holder's lifecycle follows the presenter's attach and detach, and key events are delegated to
 * it.
 */
package com.talnemex.smartphone.screens.player.offline

import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.talnemex.kotlin.extensions.finishSafe
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.state.ControllerStateWithContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

class OfflinePlayerScreenView(
    private val activity: FragmentActivity, private val router: Router, inflater: RootViewInflater
) : MvpView<OfflinePlayerScreenPresenter>() {
    /**
     * Inflated once at construction and shared with playerHolder, so the holder works on this
     * screen's single root view.
     */
    private val rootView = inflater.inflateRootView(R.layout.screen_player)
    private val dialogsHolder = ScreenDialogsHolder(activity, activity)
    /**
     * Each callback reads presenter when it fires, not at construction, so a gesture that arrives
     * while no presenter is attached does nothing. Chromecast and ads are turned off for offline
     * playback.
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
        isChromecastEnabled = false,
        canShowAds = false,
        unlockScreen = { presenter?.player?.unlockScreen() },
        navigateOnBack = { close() },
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

    /**
     * The holder is attached after the base attach and detached before the base detach, so its
     * active span sits inside the base class's.
     */
    override fun onPresenterAttached() {
        super.onPresenterAttached()
        playerHolder.onAttached()
    }

    override fun onPresenterDetached() {
        playerHolder.onDetached()
        super.onPresenterDetached()
    }

    /**
     * Splits the combined state into controller state and playable content for the holder.
     */
    fun renderState(state: ControllerStateWithContent) {
        playerHolder.renderState(state.controllerState, state.playableContent)
    }

    fun showToast(text: String, duration: Int) {
        playerHolder.showToast(text, duration)
    }

    /**
     * Also reached from the holder's navigateOnBack callback, so going back ends the activity.
     */
    fun close() {
        activity.finishSafe()
    }

    /**
     * The holder's Boolean result is returned unchanged.
     */
    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return playerHolder.handleKeyDown(keyCode, event)
    }
}
