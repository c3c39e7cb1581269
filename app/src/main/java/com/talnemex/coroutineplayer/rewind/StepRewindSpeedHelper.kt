package com.talnemex.coroutineplayer.rewind

import android.os.SystemClock
import com.talnemex.eventbasedplayer.state.RewindDirection

/** The step of an accelerated step rewind: steps in one direction in quick succession grow. */
class StepRewindSpeedHelper {
    private var lastDirection: RewindDirection? = null
    private var lastStepAtMs = 0L
    private var level = 0

    /**
     * 1/100 of the duration (at least 10 s) for a first step, doubled for each further step in the
     * same direction within 1 s of the one before, up to 8 times.
     */
    fun getPositiveStepSpeed(direction: RewindDirection, duration: Int): Int {
        val now = SystemClock.elapsedRealtime()
        level = if (direction == lastDirection && now - lastStepAtMs < accelerationWindowMs) minOf(level + 1, maxLevel) else 0
        lastDirection = direction
        lastStepAtMs = now
        return maxOf(duration / 100, minStepMs) shl level
    }

    private companion object {
        const val accelerationWindowMs = 1000L
        const val minStepMs = 10_000
        const val maxLevel = 3
    }
}
