package com.talnemex.eventbasedplayer.state

/** What plays and how, while the player is playing or paused. */
data class PlaybackState(
    val videoSize: Size,
    val scaleType: PlayerScaleType,
    val tracksInfo: TracksInfo,
    val isDvbMode: Boolean,
    val progress: PlayerProgress?,
    val paused: Boolean,
    /** The scale the scale button switches to; null when the aspects of video and screen are alike. */
    val canSwitchScaleTo: PlayerScaleType?,
    val buffering: Boolean,
    val timedText: String?
)
