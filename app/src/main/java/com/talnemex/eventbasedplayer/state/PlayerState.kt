package com.talnemex.eventbasedplayer.state

/** The state of the local player as its observers see it. */
sealed class PlayerState {
    data class Active(val playbackState: PlaybackState) : PlayerState()

    data class Idle(val causedByError: Boolean = false) : PlayerState()

    object Loading : PlayerState() {
        override fun toString() = "Loading"
    }
}
