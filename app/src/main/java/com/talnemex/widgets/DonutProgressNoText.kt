/*
 * Draws a progress ring: a dark grey full circle, then a white arc over it from the top, sized by
 * the clamped percentage.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise with [progress] (0 to 100), without a text. */
class DonutProgressNoText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Four density-independent pixels in pixels. The bounds are inset by it so the stroke stays
     * inside the view.
     */
    private val stroke = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke }
    private val bounds = RectF()

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        paint.color = Color.DKGRAY
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise. Progress 25 gives 360 * 25
        // / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, paint)
    }
}
