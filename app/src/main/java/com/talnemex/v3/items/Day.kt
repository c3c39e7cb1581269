package com.talnemex.v3.items

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/** A calendar day in the device's time zone, from its midnight ([startAt]) to the next ([endAt]). */
data class Day(val startAt: Date) : Comparable<Day>, Serializable {
    val endAt: Date
        get() = copyWithDaysOffset(1).startAt

    fun copyWithDaysOffset(days: Int): Day = Day(calendarAt(startAt).apply { add(Calendar.DAY_OF_MONTH, days) }.time)

    /** Whether this is the day of now. */
    val today: Boolean
        get() = this == fromTime(Date())

    override fun compareTo(other: Day): Int = startAt.compareTo(other.startAt)

    operator fun rangeTo(other: Day) = Range(this, other)

    /** The days from [start] to [endInclusive], both included. */
    class Range(override val start: Day, override val endInclusive: Day) : ClosedRange<Day>, Iterable<Day> {
        override fun iterator(): Iterator<Day> = generateSequence(start.takeIf { it <= endInclusive }) { day ->
            day.copyWithDaysOffset(1).takeIf { it <= endInclusive }
        }.iterator()
    }

    companion object {
        /** The day that [time] falls on. */
        fun fromTime(time: Date) = Day(calendarAt(time).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time)

        private fun calendarAt(time: Date) = Calendar.getInstance().apply { this.time = time }
    }
}
