package com.talnemex.smartphone.features.player

import com.talnemex.eventbasedplayer.state.PlayerState
import kotlinx.coroutines.flow.FlowCollector

/**
 * A collector of video player state changes, used by [PlayerStateObserver] to handle collected state
 */
class PlayerStateCollector(private val controller: PlayerController) :
    FlowCollector<PlayerState> {
    /**
     * Every value is passed on, because de-duplication is done before this collector by the
     * observer.
     */
    override suspend fun emit(value: PlayerState) {
        controller.onPlayerStateChanged(value)
    }
}
