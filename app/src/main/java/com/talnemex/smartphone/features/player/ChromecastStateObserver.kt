/*
 * Feeds the Chromecast player's state flow into a ChromecastStateCollector, and observe suspends
 * until that flow completes or its coroutine is cancelled.
 */
package com.talnemex.smartphone.features.player

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.CoroutineScope

/**
 * Observer of Chromecast state, used by [PlayerController]
 */
@OptIn(InternalCoroutinesApi::class)
internal class ChromecastStateObserver(private val controller: PlayerController) {
    suspend fun observe(scope: CoroutineScope) {
        // Returns at once, collecting nothing, when the controller has no Chromecast player.
        val flow = controller.chromecastPlayer?.observeState() ?: return
        flow.collect(ChromecastStateCollector(controller, scope))
    }
}
