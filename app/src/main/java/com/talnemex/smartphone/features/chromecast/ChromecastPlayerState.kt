/*
 * Models the cast player as either disconnected or connected, and a connected player as idle,
 * loading, or in playback with optional progress and a paused flag.
 */
package com.talnemex.smartphone.features.chromecast

import com.talnemex.eventbasedplayer.state.PlayerProgress

sealed class ChromecastPlayerState {
    object Disconnected : ChromecastPlayerState()

    sealed class Connected : ChromecastPlayerState() {
        object Idle : Connected()
        object Loading : Connected()
        data class Playback(val progress: PlayerProgress?, val paused: Boolean) : Connected()
    }
}
