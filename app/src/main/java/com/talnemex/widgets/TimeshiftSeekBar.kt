/*
 * Draws white vertical marks on a seek bar at the start times of program events that fall within
 * the last timeshiftInterval milliseconds. Each mark is placed as a fraction of that window. The
 * current time is the device clock minus timestampDiff. setData filters the events, then
 * updateState decides what happens next. When the bar is on screen, visible and attached, events
 * start a refresh every five seconds, while an empty list triggers one refresh that clears the
 * marks. In any other state, refreshing stops. Positions are computed on a computation thread, and
 * the view is invalidated on the main thread.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.talnemex.v3.items.ProgramEventItem
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TimeshiftSeekBar : AppCompatSeekBar {

    companion object {
        private const val UPDATE_INTERVAL = 5000L
        private const val LINE_WIDTH_DP = 2
    }

    /**
     * Length of the look-back window in milliseconds, and the offset subtracted from the device
     * clock.
     */
    private var timeshiftInterval = 0L
    private var timestampDiff = 0L
    private var events = listOf<ProgramEventItem>()
    /**
     * Set from outside through setOnScreen; true until then.
     */
    private var onScreen = true
    private var markPositions = listOf<Float>()
    private val localHandler = Handler(Looper.getMainLooper())
    private var updateTimestamp = 0L
    private val currentTimestamp: Long
        get() = System.currentTimeMillis() - timestampDiff
    /**
     * Each run refreshes and schedules the next one, so the loop continues until stopUpdating
     * removes it.
     */
    private val updateRunnable = Runnable {
        updateView()
        postUpdate(UPDATE_INTERVAL)
    }
    /**
     * Guards against starting the refresh loop twice.
     */
    private var updating = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setData(timeshiftInterval: Long, timestampDiff: Long, events: List<ProgramEventItem>) {
        if (events != this.events || timeshiftInterval != this.timeshiftInterval ||
                timestampDiff != this.timestampDiff) {
            this.timeshiftInterval = timeshiftInterval
            this.timestampDiff = timestampDiff
            // Filtered against the window at call time; events that later leave the window are
            // dropped again by getStartMarkPosition.
            this.events = events.filter { isEventRelevant(it.startAt.time) }
            updateState()
        }
    }

    fun setOnScreen(onScreen: Boolean) {
        if (this.onScreen != onScreen) {
            this.onScreen = onScreen
            updateState()
        }
    }

    private fun updateState() {
        if (onScreen && visibility == View.VISIBLE && ViewCompat.isAttachedToWindow(this)) {
            if (events.isEmpty()) {
                updateView()
            } else {
                startUpdatingIfNeeded()
            }
        } else {
            stopUpdating()
        }
    }

    /**
     * Half-open window: with interval 3600000 and now 10000000, starts in [6400000, 10000000)
     * count.
     */
    private fun isEventRelevant(startTime: Long) =
            startTime < currentTimestamp && startTime >= currentTimestamp - timeshiftInterval


    internal fun updateView() {
        // The subscription is not kept, so a running computation cannot be cancelled.
        Observable.fromCallable {
            updateMarkPositions()
            updateTimestamp = System.currentTimeMillis()
        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    invalidate()
                }
    }

    private fun updateMarkPositions() {
        markPositions = events
                .filter { it.startAt.time <= currentTimestamp }
                .mapNotNull { getStartMarkPosition(it, currentTimestamp) }
    }

    private fun getStartMarkPosition(event: ProgramEventItem, currentTimestamp: Long): Float? {
        val startTime = event.startAt.time
        return if (isEventRelevant(startTime)) {
            // Example: interval 1000, now 5000, start 4500 gives (4500 - 4000) / 1000 = 0.5, the
            // middle of the bar.
            val interval = timeshiftInterval
            (startTime - (currentTimestamp - interval)).toFloat() / interval
        } else {
            null
        }
    }

    /**
     * Reads markPositions, which the background step replaces with a new list instead of changing
     * it in place.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        markPositions.forEach { drawMark(canvas, it) }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Visibility changes run the check again, so hiding the bar stops the timer.
        updateState()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Posted so that the attached check in updateState sees the view as detached and stops
        // updating.
        localHandler.post {
            updateState()
        }
    }

    private fun drawMark(canvas: Canvas, position: Float) {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, android.R.color.white)
        // Converts the 2 dp stroke to pixels.
        paint.strokeWidth = LINE_WIDTH_DP * resources.displayMetrics.density
        val start = ViewCompat.getPaddingStart(this)
        val end = ViewCompat.getPaddingEnd(this)
        // Maps 0..1 onto the area between the paddings: width 500 with 20 px padding on each side
        // puts 0.5 at 20 + 460 * 0.5 = 250.
        val x = start + (width - end - start) * position
        // Mark height equals the progress drawable's intrinsic height, centred vertically.
        val lineHeight = progressDrawable.intrinsicHeight.toFloat()
        canvas.drawLine(x, (height - lineHeight) / 2, x, (height + lineHeight) / 2, paint)
    }

    private fun startUpdatingIfNeeded() {
        if (!updating) {
            updating = true
            // The first refresh runs with no delay.
            postUpdate(0)
        }
    }

    private fun stopUpdating() {
        updating = false
        localHandler.removeCallbacks(updateRunnable)
    }

    internal fun postUpdate(updateInterval: Long) {
        // Removing first keeps a single pending run even when postUpdate is called repeatedly.
        localHandler.removeCallbacks(updateRunnable)
        localHandler.postDelayed(updateRunnable, updateInterval)
    }
}
