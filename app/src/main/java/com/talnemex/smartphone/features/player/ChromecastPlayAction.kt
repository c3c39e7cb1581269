/*
 * Each invoke forwards one play call to the held ChromecastPlayer, and the wrapper keeps no state
 * of its own.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

/**
 * Bound reference to [ChromecastPlayer.play]
 */
internal class ChromecastPlayAction(private val receiver: ChromecastPlayer) : () -> Unit {
    override fun invoke() = receiver.play()
}
