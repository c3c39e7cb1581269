package com.talnemex.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the screens show them. */
object UiDateHelper {
    /** The day and month, e.g. "5 March". */
    fun getDayOfMonth(date: Date): String = SimpleDateFormat("d MMMM", Locale.getDefault()).format(date)
}
