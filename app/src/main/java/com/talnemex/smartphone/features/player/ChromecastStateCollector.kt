package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.controls.ControlsModeController
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.smartphone.features.chromecast.ChromecastPlayerState
import com.talnemex.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of Chromecast state
 * Used by [ChromecastStateObserver] to handle the result of the Chromecast state flow observing
 */
internal class ChromecastStateCollector(
    private val controller: PlayerController,
    private val scope: CoroutineScope
) : FlowCollector<ChromecastPlayerState> {

    override suspend fun emit(state: ChromecastPlayerState) {
        // The stored state is the previous one here, because it is only overwritten after this
        // block. Only a move into or out of Connected counts as a transition.
        val wasConnected = controller.chromecastState is ChromecastPlayerState.Connected
        val isConnected = state is ChromecastPlayerState.Connected

        if (wasConnected != isConnected) {
            // when Chromecast is connected or disconnected:
            // - update the rewinding task
            // - release the actual video player
            // - stop the Chromecast player
            // - tickle the controls if they are hidden
            controller.updateRewindingTask()
            controller.coroutinePlayer.release()
            controller.chromecastPlayer?.stop()

            if (controller.controlsMode == ControlsModeController.Mode.HIDDEN)
                controller.controlsModeController.tickleControls()

            // restart the stream if Chromecast got connected while the player was active,
            // or if the previous Chromecast state was playback
            if ((isConnected && controller.playerState is PlayerState.Active) || controller.chromecastState is ChromecastPlayerState.Connected.Playback) {
                controller.loadStreamAndPlay()
            }

            Log.d(scope, "loadStreamAndPlay because of chromecast")
        }

        // This must stay after the check above, which needs the previous state. Moves between
        // Connected states skip the block and only land here.
        controller.chromecastState = state
        controller.updateUiState()
    }
}
