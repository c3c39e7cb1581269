/*
 * Adapts CoroutinePlayer.seekTo into an (Int) -> Unit callback that forwards the position
 * unchanged.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

internal class CoroutineSeekAction(private val receiver: CoroutinePlayer) : (Int) -> Unit {
    override fun invoke(position: Int) = receiver.seekTo(position)
}
