/*
 * Holds a preset's display name and its length in seconds.
 */
package com.talnemex.smartphone.screens.player.timer

data class TimerInfo(val name: String, val durationSec: Int) {
    fun hasZeroDuration() = durationSec == 0
}
