package com.talnemex.utils

import java.io.Serializable
import java.util.Date

/** A span of time from [start] (included) to [end] (excluded). */
data class Interval(val start: Date, val end: Date) : Serializable {
    fun isOnDate(date: Date): Boolean = !date.before(start) && date.before(end)

    fun intersects(from: Date, to: Date): Boolean = start.before(to) && end.after(from)
}
