package com.talnemex.coroutineplayer.rewind

import com.talnemex.eventbasedplayer.state.RewindDirection

/** The positions of a long-press rewind, which speeds up the longer the button is held. */
class SmoothRewindHelper {

    /**
     * The position [step] ticks after the start: each tick moves [baseStepMs] more than the tick
     * before, so after n ticks the shift is baseStepMs * n * (n + 1) / 2. Stays within 0..duration.
     */
    fun calculateSmoothRewindPositionsQueue(step: Int, start: Int, duration: Int, direction: RewindDirection): Int {
        val shift = baseStepMs.toLong() * step * (step + 1) / 2
        val target = if (direction == RewindDirection.FORWARD) start + shift else start - shift
        return target.coerceIn(0L, maxOf(duration, 0).toLong()).toInt()
    }

    private companion object {
        const val baseStepMs = 100
    }
}
