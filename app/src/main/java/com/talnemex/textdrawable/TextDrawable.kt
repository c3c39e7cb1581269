/*
 * Builder collects colors, an intrinsic size and boldness, and buildRound turns them into a
 * drawable. Each draw fills an oval over the current bounds and then draws the text centred in it,
 * sized from the bounds' height. Alpha applies to both paints, but a color filter applies only to
 * the text.
 */
package com.talnemex.textdrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** A drawable of a text (e.g. a letter) centred on a round background. */
class TextDrawable private constructor(
    private val text: String,
    private val textColor: Int,
    private val backgroundColor: Int,
    private val width: Int,
    private val height: Int,
    private val bold: Boolean
) : Drawable() {
    /**
     * With center alignment, the x passed to drawText is the middle of the text, not its left
     * edge.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textAlign = Paint.Align.CENTER
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.drawOval(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), backgroundPaint)
        // Recomputed on every draw from the bounds, so bounds 48 px high give 24 px text.
        textPaint.textSize = bounds.height() / 2f
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. For example, ascent -22 and descent 6 give a sum of -16, putting the
        // baseline 8 px below the centre.
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint)
    }

    /**
     * This is -1 unless sizePix was called, which Drawable reads as having no intrinsic size.
     */
    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        backgroundPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The background paint is left without the filter, so its color stays as set.
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    /** Sets a drawable's look between beginConfig and endConfig, then builds it. */
    class Builder(private val context: Context) {
        /**
         * 0 is the fully transparent color until a colorRes call sets it.
         */
        private var textColor = 0
        private var backgroundColor = 0
        private var width = -1
        private var height = -1
        private var bold = false

        /**
         * Both this and endConfig return the same builder unchanged; they only frame the chained
         * setters.
         */
        fun beginConfig() = this

        fun textColorRes(@ColorRes color: Int) = apply { textColor = ContextCompat.getColor(context, color) }

        fun backgroundColorRes(@ColorRes color: Int) = apply { backgroundColor = ContextCompat.getColor(context, color) }

        fun sizePix(width: Int, height: Int) = apply { this.width = width; this.height = height }

        fun bold() = apply { bold = true }

        fun endConfig() = this

        /**
         * No value is checked here, so unset fields keep their defaults.
         */
        fun buildRound(text: String): TextDrawable = TextDrawable(text, textColor, backgroundColor, width, height, bold)
    }

    companion object {
        /**
         * Each call returns a new Builder bound to the given context.
         */
        fun builder(context: Context) = Builder(context)
    }
}
