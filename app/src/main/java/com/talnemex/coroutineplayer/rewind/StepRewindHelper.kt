/*
 * Computes the position for one rewind step, using either a fixed step size or a speed from
 * StepRewindSpeedHelper. The result is kept between 0 and a limit set 10 s before the end.
 */
package com.talnemex.coroutineplayer.rewind

import com.talnemex.eventbasedplayer.state.RewindDirection

class StepRewindHelper(private val stepMode: StepMode) {

    private val speedHelper = StepRewindSpeedHelper()

    fun calculateNextStepRewindPosition(
        startPositionMs: Int,
        duration: Int,
        direction: RewindDirection
    ): Int {
        val maxPositionAllowedToSendSeek = duration - maxMsToEndForSeek
        val sign = if (direction == RewindDirection.FORWARD) 1 else -1
        val step = when (stepMode) {
            is StepMode.Discrete -> stepMode.stepMs
            is StepMode.Accelerated -> speedHelper.getPositiveStepSpeed(direction, duration)
        }
        return (startPositionMs + sign * step).let {
            when {
                it < 0 -> 0
                // With duration 60000 the limit is 50000. Forward from 48000 by 5000 gives 53000,
                // which clamps to 50000. Forward from 55000 stays at 55000, never jumping back.
                // Backward from 55000 by 3000 gives 52000, which snaps to 50000.
                it > maxPositionAllowedToSendSeek -> {
                    if (direction == RewindDirection.FORWARD) {
                        maxOf(maxPositionAllowedToSendSeek, startPositionMs)
                    } else {
                        minOf(maxPositionAllowedToSendSeek, startPositionMs)
                    }
                }
                else -> it
            }
        }
    }

    sealed class StepMode {

        class Discrete(val stepMs: Int) : StepMode()
        object Accelerated : StepMode()
    }

    companion object {
        private const val maxMsToEndForSeek = 10 * 1000
    }
}
