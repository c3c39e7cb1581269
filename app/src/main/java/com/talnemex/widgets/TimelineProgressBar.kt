/*
 * Shows how far the current moment is between a start time and an end time, as a percentage bar on
 * the NTP-corrected clock. While attached and inside that window, update sets the progress and
 * runs again every five seconds. Outside the window, or without both times, the bar is hidden.
 * showStaticProgress cancels the timer and shows a fixed value instead.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import com.talnemex.api.Ntp
import com.talnemex.kotlin.extensions.view.invisible
import com.talnemex.kotlin.extensions.view.visible

class TimelineProgressBar : ProgressBar {
    private val updateIntervalMs: Long = 5000
    private val ntp: Ntp = Ntp.getInstance(context)
    private val updater = object : Runnable {
        override fun run() {
            update()
        }
    }
    /**
     * Compared with ntp.currentTimeMillis, so they are milliseconds on that clock; null means no
     * timeline.
     */
    private var startAt: Long? = null
    private var endAt: Long? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun hide() {
        startAt = null
        endAt = null
        update()
    }

    fun showTimeline(startAt: Long?, endAt: Long?) {
        this.startAt = startAt
        this.endAt = endAt
        update()
    }

    /**
     * Stops the timer, but a later attach or showTimeline call brings back timeline mode.
     */
    fun showStaticProgress(progress: Int, max: Int) {
        removeCallbacks(updater)
        this.progress = progress
        this.max = max
        visible = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updater)
    }

    private fun update() {
        // Cancelling first keeps at most one pending refresh.
        removeCallbacks(updater)
        if (!ViewCompat.isAttachedToWindow(this)) return
        val start = startAt
        val end = endAt
        val now = ntp.currentTimeMillis
        if (start == null || end == null || start > now || end < now) {
            invisible = true
        } else {
            max = 100
            // Example: start 1000, end 3000, now 2500 gives 1500 / 2000 * 100 = 75; the result is
            // clamped to 0..100.
            progress = Math.min(
                    Math.max(
                            ((now - start).toFloat() / (end - start) * max).toInt(),
                            0
                    ),
                    max
            )
            invisible = false
            postDelayed(updater, updateIntervalMs)
        }
    }
}
