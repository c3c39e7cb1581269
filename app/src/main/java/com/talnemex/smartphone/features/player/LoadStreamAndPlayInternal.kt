/*
 * Loads stream info for a content item, then either hands its ads to the ad observer or, if ads
 * for that content id were already handled and playback is allowed, plays it on the main thread;
 * failures set a blocking type.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.api.ApiError
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.Log
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerController.loadStreamAndPlayInternal(scope: CoroutineScope, content: PlayableContent) {
    Log.d(scope, "loading stream for $content")
    // Drops the previous stream before updateUiState publishes the loading state.
    streamInfo = null
    streamSource = null
    loadingStream = true
    updateUiState()

    try {
        val isChromecastConnected = chromecastPlayer?.isConnected == true
        val streamInfo = loadStream(content, isChromecastConnected)
        Log.d(this, "stream loaded")
        // True when this same content id already went through ad handling, so its ads are not
        // passed on again.
        val skipAds = observeAdState.lastHandledContentId == content.id
        this.streamInfo = streamInfo
        if (!skipAds) {
            observeAdState.onStreamLoaded(content.id, streamInfo.ads)
        } else if (adState.contentPlaybackAllowed) {
            withContext(Dispatchers.Main) {
                playStream(streamInfo)
            }
        }
        blockedType = null
        loadingStream = false
    } catch (th: Throwable) {
        // Rethrows cancellation so the coroutine still cancels instead of being shown as an error.
        if (th is CancellationException) throw th
        Log.e(scope, th)
        loadingStream = false
        blockedType = if (ApiError.hasError(th, "concurrent_views_limit_reached")) {
            PlayerControllerState.BlockingType.TooManyStreams
        } else {
            PlayerControllerState.BlockingType.PlaybackError
        }
        updateUiState()
    }
}
