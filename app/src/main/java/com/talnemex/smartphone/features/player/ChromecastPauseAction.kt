/*
 * Adapts ChromecastPlayer.pause into a () -> Unit callback that makes one pause call per invoke.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

internal class ChromecastPauseAction(private val receiver: ChromecastPlayer) : () -> Unit {
    override fun invoke() = receiver.pause()
}
