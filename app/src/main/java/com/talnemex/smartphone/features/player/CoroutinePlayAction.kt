/*
 * Each invoke forwards one play call to the held CoroutinePlayer, and the wrapper keeps no state.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

/**
 * Bound reference to [CoroutinePlayer.play]
 */
internal class CoroutinePlayAction(private val receiver: CoroutinePlayer) : () -> Unit {
    override fun invoke() = receiver.play()
}
