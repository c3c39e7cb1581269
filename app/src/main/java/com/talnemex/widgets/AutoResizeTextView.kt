package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text shrinks (down to 12sp) to fit its lines. */
class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    init {
        setAutoSizeTextTypeUniformWithConfiguration(12, maxOf(12, (textSize / resources.displayMetrics.scaledDensity).toInt()), 1, TypedValue.COMPLEX_UNIT_SP)
    }
}
