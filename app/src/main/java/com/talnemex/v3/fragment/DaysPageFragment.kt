package com.talnemex.v3.fragment

import android.text.format.DateFormat
import com.talnemex.smartphone.R
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.viewholders.PageTab
import java.util.Date

/** A page of events by day: a row of the days (R.id.tabs) over the events of the chosen one. */
abstract class DaysPageFragment : ItemsPageFragment() {
    private var chosenDay: Day? = null

    /** Shows [days] as tabs, the chosen one (today at first, else the first) selected, and shows its events with [showDay]. */
    protected fun showDays(days: List<Day>, showDay: (Day) -> Unit) {
        val day = listOf(chosenDay, Day.fromTime(Date())).firstOrNull { it in days } ?: days.firstOrNull() ?: return
        showTabs(R.id.tabs, days.map { PageTab(it.startAt.time.toString(), label(it), it == day) }) { tab ->
            chosenDay = days.first { it.startAt.time.toString() == tab.id }
            showDays(days, showDay)
        }
        showDay(day)
    }

    /** Shows the events of the chosen day of [days]. */
    protected fun showEventsByDays(days: List<EventsByDay>) =
        showDays(days.map { it.day }) { day -> adapter.showItems(days.first { it.day == day }.events.map { it.info }) }

    private fun label(day: Day): String =
        if (day == Day.fromTime(Date())) getString(R.string.today) else DateFormat.format(DAY_FORMAT, day.startAt).toString()

    private companion object {
        const val DAY_FORMAT = "EEE d MMM"
    }
}
