package com.talnemex.coroutineplayer.controls

import com.talnemex.eventbasedplayer.state.PlaybackStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Responsible for managing controls mode changes.
 * Used to determine when the playback controls should be shown or hidden.
 * The way of using:
 *  1) Use [blockAndObserveMode] when player view is displayed
 *  2) Use [tickleControls] each time when need to show controls
 *  2) Use [hideControls] each time when need to hide controls
 *  3) Use [showOptions] each time when need to show options
 *  4) Use [expandRelated] each time when need to show related content
 *  5) Use [showBandwidthSelection] each time when need to show quality selection
 *  6) Use [lockScreen] each time when need to block screen
 *  7) Use [showLanguageSelection] each time when need to show audio language selection
 *  8) Use [showSubtitleSelection] each time when need to show subtitle language selection
 *  9) Use [updateUserInteracting] each time when user touched a view or released from it
 */
class ControlsModeController {
    private var currentMode: Mode = Mode.HIDDEN

    /**
     * Conflated, so slow subscribers see only the latest mode.
     */
    private val currentModeChannel = ConflatedBroadcastChannel(currentMode)
    private val isUserInteractingChannel = ConflatedBroadcastChannel(false)

    fun tickleControls() {
        setMode(Mode.PLAYBACK)
    }

    fun hideControls() {
        setMode(Mode.HIDDEN)
    }

    fun showOptions() {
        setMode(Mode.OPTIONS)
    }

    fun expandRelated() {
        setMode(Mode.RELATED)
    }

    fun showBandwidthSelection() {
        setMode(Mode.BANDWIDTH_SELECTION)
    }

    fun showTimerSelection() {
        setMode(Mode.SLEEP_TIMER_SELECTION)
    }

    fun lockScreen() {
        setMode(Mode.SCREEN_LOCKED)
    }

    fun showLanguageSelection() {
        setMode(Mode.AUDIO_LANGUAGE_SELECTION)
    }

    fun showSubtitleSelection() {
        setMode(Mode.SUBTITLE_LANGUAGE_SELECTION)
    }

    fun showVolumeControls() {
        setMode(Mode.VOLUME)
    }

    fun showBrightnessControls() {
        setMode(Mode.BRIGHTNESS)
    }

    fun updateUserInteracting(isInteracting: Boolean) {
        isUserInteractingChannel.offer(isInteracting)
    }

    /**
     * Suspends and listens for controls mode changes
     * @param onPlaybackStatusChanged flow which pushes playback status changes
     * @param onNext will be called each time when controls mode changed
     */
    suspend fun blockAndObserveMode(
        onPlaybackStatusChanged: Flow<PlaybackStatus>,
        onNext: (Mode) -> Unit
    ) {
        // Suspends until the caller is cancelled, because neither channel subscription ever ends
        // on its own.
        coroutineScope {
            var hideControlsJob: Job? = null
            var playing = false
            launch {
                onPlaybackStatusChanged.collect { status ->
                    val isPlaying = status == PlaybackStatus.PLAYING
                    if (playing != isPlaying) {
                        playing = isPlaying
                        // Re-emits the unchanged mode so the mode subscriber re-runs the hide
                        // check with the new playing flag. For example, resuming playback while in
                        // PLAYBACK starts the hide timer.
                        setMode(currentMode)
                    }
                }
            }
            launch {
                isUserInteractingChannel.openSubscription().consumeEach {
                    hideControlsJob = hideControlsIfNeed(this, hideControlsJob, playing)
                }
            }
            launch {
                // A new subscription first receives the current mode, so onNext is called
                // immediately.
                currentModeChannel.openSubscription().consumeEach { mode ->
                    hideControlsJob = hideControlsIfNeed(this, hideControlsJob, playing)
                    onNext(mode)
                }
            }
        }
    }

    private fun hideControlsIfNeed(
        coroutineScope: CoroutineScope,
        prevJob: Job?,
        playing: Boolean
    ): Job? {
        // Cancelling first means each mode change or interaction restarts the timer. Tickles at 0
        // s and 3 s hide the controls at 8 s, not 5 s.
        prevJob?.cancel()
        // Reads the latest conflated values, not the triggering element, so both subscribers
        // decide from the same current state.
        val interacting = isUserInteractingChannel.value
        val mode = currentModeChannel.value
        return when {
            // No timer runs while the user is touching. Releasing offers false, which triggers
            // this check again and restarts the countdown.
            interacting -> null
            // Volume and brightness overlays hide even when paused. PLAYBACK controls hide only
            // while playing.
            mode == Mode.VOLUME || mode == Mode.BRIGHTNESS -> hide(coroutineScope, PROPERTY_CHANGE_OVERLAY_HIDE_DELAY_MS)
            mode == Mode.PLAYBACK && playing -> hide(coroutineScope)
            else -> null
        }
    }

    private fun hide(coroutineScope: CoroutineScope, delayMs: Long = CONTROLS_HIDE_DELAY_MS): Job = coroutineScope.launch {
        delay(delayMs)
        setMode(Mode.HIDDEN)
    }

    private fun setMode(mode: Mode) {
        currentMode = mode
        currentModeChannel.offer(mode)
    }

    enum class Mode {
        HIDDEN,
        PLAYBACK,
        RELATED,
        OPTIONS,
        BANDWIDTH_SELECTION,
        AUDIO_LANGUAGE_SELECTION,
        SUBTITLE_LANGUAGE_SELECTION,
        SLEEP_TIMER_SELECTION,
        SCREEN_LOCKED,
        VOLUME,
        BRIGHTNESS
    }

    companion object {
        private const val CONTROLS_HIDE_DELAY_MS = 5000L
        private const val PROPERTY_CHANGE_OVERLAY_HIDE_DELAY_MS = 1000L
    }
}
