/*
 * Adapts CoroutinePlayer.pause into a () -> Unit callback that makes one pause call per invoke.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.core.CoroutinePlayer

internal class CoroutinePauseAction(private val receiver: CoroutinePlayer) : () -> Unit {
    override fun invoke() = receiver.pause()
}
