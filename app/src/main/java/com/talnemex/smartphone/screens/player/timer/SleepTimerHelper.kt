/*
 * Runs a sleep timer that, after the chosen delay, warns the user, shows a toast and sends the app
 * to the home screen. The companion builds the preset list with localized names. updateTimer
 * starts the countdown through taskExecutor, keyed on this helper, then publishes a Running status
 * and announces the timer. cancelTimer stops any task keyed on this helper and publishes Idle.
 * currentTimer decides whether a cancel toast is shown.
 */
package com.talnemex.smartphone.screens.player.timer

import android.content.Intent
import android.content.res.Resources
import android.widget.Toast
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.smartphone.R
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay

class SleepTimerHelper(
    private val taskExecutor: TaskExecutor,
    private val showToast: (String, Int) -> Unit
) {

    companion object {
        fun getAvailableTimers(): List<TimerInfo> {
            val resources = TvApplication.instance.resources
            // Presets are in minutes, and 0 is the "disable" entry. durationSec is minutes times
            // 60, so 120 becomes 7200.
            return listOf(0, 10, 20, 30, 60, 120)
                .map {
                    TimerInfo(
                        if (it != 0) formatDuration(it, resources) else resources.getString(R.string.disable),
                        it * 60
                    )
                }
        }

        /**
         * Splits minutes into hours and leftover minutes: 120 gives 2 hours and 0 minutes, so only
         * the hours format is used; 10 gives 0 hours, so only the minutes format is used.
         */
        private fun formatDuration(durationMin: Int, resources: Resources): String {
            val hours = durationMin / 60
            val minutes = durationMin % 60
            val minutesName = resources.getQuantityString(R.plurals.minute, minutes)
            return if (hours > 0) {
                val hoursName = resources.getQuantityString(R.plurals.hour, hours)
                if (minutes != 0) {
                    resources.getString(R.string.hours_and_minutes_duration_format, hours, hoursName, minutes, minutesName)
                } else {
                    resources.getString(R.string.hours_duration_format, hours, hoursName)
                }
            } else {
                resources.getString(R.string.minutes_duration_format, minutes, minutesName)
            }
        }
    }

    private val ntp = Ntp.getInstance(TvApplication.instance)
    private val statusChannel = BroadcastChannel<SleepTimerStatus>(1)
    private var currentTimer: TimerInfo? = null

    fun observeStatus(): BroadcastChannel<SleepTimerStatus> = statusChannel

    fun updateTimer(timer: TimerInfo) {
        // A zero-length timer is the "disable" choice, so it acts as a cancel.
        if (timer.hasZeroDuration()) {
            cancelTimer()
        } else {
            currentTimer = timer
            // The task is keyed on this helper, which lets taskExecutor.cancel(this) in
            // cancelTimer stop the countdown.
            taskExecutor.executeWhileViewAttached(this) {
                // Timers of a minute or longer warn the user one minute before turning off
                if (timer.durationSec < 60) {
                    delay(timer.durationSec * 1000L)
                } else {
                    // For 600 s this waits 540 s, shows the warning, then waits the final 60 s.
                    delay((timer.durationSec - 60) * 1000L)
                    showToast(TvApplication.instance.getString(R.string.tv_will_turn_off), Toast.LENGTH_LONG)
                    delay(60 * 1000L)
                }
                showToast(TvApplication.instance.getString(R.string.tv_turned_off) + " " + timer.name, Toast.LENGTH_LONG)
                minimizeApplication()
            }
            // The start time comes from the same Ntp clock that getTimeLeftMs reads.
            statusChannel.offer(SleepTimerStatus.Running(ntp.currentTimeMillis, timer))
            showToast(TvApplication.instance.getString(R.string.sleep_timer) + " " + timer.name, Toast.LENGTH_LONG)
        }
    }

    fun cancelTimer(): Boolean {
        currentTimer?.let {
            // The cancel toast appears only when a real timer was set.
            if (!it.hasZeroDuration()) {
                showToast(TvApplication.instance.getString(R.string.sleep_timer_canceled), Toast.LENGTH_LONG)
                currentTimer = null
            }
        }
        // Idle is published and the task is cancelled even when no timer was running.
        statusChannel.offer(SleepTimerStatus.Idle)
        taskExecutor.cancel(this)
        return true
    }

    private fun minimizeApplication() {
        // If no activity is recorded, nothing happens.
        LastStartedActivityLink.getActivity()?.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
    }
}
