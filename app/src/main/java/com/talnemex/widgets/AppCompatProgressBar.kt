package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The app's spinning progress indicator. */
class AppCompatProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs)
