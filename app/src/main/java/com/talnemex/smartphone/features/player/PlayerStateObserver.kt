package com.talnemex.smartphone.features.player

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * A helper to run the player state observing for [PlayerController]
 */
@OptIn(InternalCoroutinesApi::class)
class PlayerStateObserver(private val controller: PlayerController) {
    /**
     * distinctUntilChanged drops repeated equal states. This suspends until the flow ends or is
     * cancelled.
     */
    suspend fun observe() {
        // forwards each distinct player state to the controller
        controller.coroutinePlayer.observeState().distinctUntilChanged()
            .collect(PlayerStateCollector(controller))
    }
}
