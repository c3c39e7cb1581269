/*
 * Pushes the latest status and progress pair to the media session whenever either flow emits,
 * suspending while collecting.
 */
package com.talnemex.smartphone.features.player

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal suspend fun PlayerController.observeMediaSession() {
    coroutinePlayer
        .observeStatus()
        .combine(coroutinePlayer.observeProgress()) { state, progress ->
            mediaSession.updateSessionForState(state, progress)
        }.collect()
}
