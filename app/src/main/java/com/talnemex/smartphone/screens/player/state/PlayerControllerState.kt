/*
 * Describes the player screen as a closed set of states that code can match exhaustively with
 * when. Each state carries a controls UI mode and surface callbacks; Advertising and Playback
 * require non-null callbacks, while InitialLoading always reports null.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.ad.AdPlayerState
import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.smartphone.features.chromecast.ChromecastPlayerState

sealed class PlayerControllerState {
    abstract val controlsState: ControlsUiModeState
    abstract val surfaceCallbacks: SurfaceCallbacks?

    object InitialLoading : PlayerControllerState() {
        override val surfaceCallbacks: SurfaceCallbacks? = null
        // A single shared instance: controls are shown, related content collapsed.
        override val controlsState: ControlsUiModeState.Shown.Controls = ControlsUiModeState.Shown.Controls(
            relatedExpanded = false
        )
    }

    data class Loading(
        override val surfaceCallbacks: SurfaceCallbacks?,
        override val controlsState: ControlsUiModeState
    ) : PlayerControllerState()

    data class Idle(
        override val surfaceCallbacks: SurfaceCallbacks?,
        override val controlsState: ControlsUiModeState,
        val blockingType: BlockingType?
    ) : PlayerControllerState()

    /**
     * Typed to AdPlayerState.Active, so an inactive ad state cannot be stored here.
     */
    data class Advertising(
        val adState: AdPlayerState.Active,
        override val surfaceCallbacks: SurfaceCallbacks,
        override val controlsState: ControlsUiModeState
    ) : PlayerControllerState()

    data class ChromecastPlayback(
        override val controlsState: ControlsUiModeState,
        val playback: ChromecastPlayerState.Connected.Playback,
    ) : PlayerControllerState() {
        /**
         * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
         * toString and copy; it starts null, and only this class can assign it.
         */
        override var surfaceCallbacks: SurfaceCallbacks? = null
            private set
    }

    data class Playback(
        override val surfaceCallbacks: SurfaceCallbacks,
        override val controlsState: ControlsUiModeState,
        val playback: PlaybackState,
        val isSecure: Boolean,
        val isIviPlayer: Boolean
    ) : PlayerControllerState()

    /**
     * Reasons stored in Idle.blockingType, which may also be null.
     */
    enum class BlockingType {
        TooManyStreams,
        PlaybackError,
        Offline,
    }
}
