/*
 * Describes the three kinds of progress the player reports: an on-demand position with duration, a
 * timeshift offset behind live, and plain live. Each kind carries a buffered amount.
 * copyWithPosition replaces only the position, and Live alone disallows seek and pause.
 */
package com.talnemex.eventbasedplayer.state

import kotlin.math.abs

sealed class PlayerProgress {
    // This value indicate if seek and pause is allowed
    abstract val rewindAndPauseAllowed: Boolean

    abstract fun copyWithPosition(position: Int): PlayerProgress

    abstract val bufferedMs: Int

    data class Vod(
        val positionMs: Int,
        val durationMs: Int,
        override val bufferedMs: Int
    ) : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean = true

        /**
         * abs stores a non-negative position, so copyWithPosition(-5000) gives positionMs 5000.
         */
        override fun copyWithPosition(position: Int): PlayerProgress =
            copy(positionMs = abs(position), durationMs = durationMs, bufferedMs = bufferedMs)
    }

    data class Timeshift(
        val offset: Int,
        val maxOffset: Int,
        override val bufferedMs: Int
    ) : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean = true

        /**
         * A position of -30000 becomes offset 30000, which MediaSessionWrapper negates again when
         * it reports the position.
         */
        override fun copyWithPosition(position: Int): PlayerProgress =
            copy(offset = abs(position), maxOffset = maxOffset, bufferedMs = bufferedMs)
    }

    data class Live(
        override val bufferedMs: Int
    ) : PlayerProgress() {
        override val rewindAndPauseAllowed: Boolean = false

        /**
         * Live has no position, so the argument is ignored and the same instance is returned.
         */
        override fun copyWithPosition(position: Int): PlayerProgress = this
    }
}
