package com.talnemex.ad

/**
 * What the ad player does: nothing ([Idle], with or without content to play), gets ready
 * ([Loading]) or shows ads ([Active]) from the web ad player at [Active.playerUrl].
 */
sealed class AdPlayerState {
    /** The content may play only while no ad is due and there is content. */
    val contentPlaybackAllowed: Boolean
        get() = this is Idle && hasContent

    data class Idle(val hasContent: Boolean = false) : AdPlayerState()

    object Loading : AdPlayerState()

    data class Active(
        val playerUrl: String,
        val adParams: AdWebPlayerParams,
        val isControlsVisible: Boolean,
        val isLoadingState: Boolean,
        val onAdSequenceStarted: () -> Unit,
        val onAdSequenceFinished: () -> Unit,
        val onAdChunkStarted: () -> Unit,
        val onAdChunkFinished: () -> Unit
    ) : AdPlayerState()
}
