/*
 * Adapts ChromecastPlayer.seekTo into an (Int) -> Unit callback that passes the position through
 * unchanged.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.smartphone.features.chromecast.ChromecastPlayer

internal class ChromecastSeekAction(private val receiver: ChromecastPlayer) : (Int) -> Unit {
    override fun invoke(position: Int) = receiver.seekTo(position)
}
