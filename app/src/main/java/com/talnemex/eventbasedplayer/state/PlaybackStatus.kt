/*
 * Playback stages: idle, loading, playing, paused, or stopped by an error.
 */
package com.talnemex.eventbasedplayer.state

enum class PlaybackStatus {
    IDLE,
    LOADING,
    PLAYING,
    PAUSED,
    ERROR
}
