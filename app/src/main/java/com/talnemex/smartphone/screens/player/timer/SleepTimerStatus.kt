/*
 * Models sleep timer state as Idle or Running, where Running records the start time on the Ntp
 * clock.
 */
package com.talnemex.smartphone.screens.player.timer

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication

sealed class SleepTimerStatus {

    object Idle : SleepTimerStatus()

    data class Running(
        val start: Long,
        val activeTimer: TimerInfo
    ) : SleepTimerStatus() {
        private val ntp = Ntp.getInstance(TvApplication.instance)

        /**
         * With start 1000, a 600 s timer and now 61000, this gives 540000 ms left. It turns
         * negative after the timer expires.
         */
        fun getTimeLeftMs() = start + activeTimer.durationSec * 1000L  - ntp.currentTimeMillis
    }
}
