package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor
import com.talnemex.v3.interactors.competition.GetCompetitionEventsCalendarInteractor
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.navigation.RouterImpl

/** A competition's (its "id") calendar: its days over the events of the chosen one on the channels that air it. */
class CompetitionEventsCalendarFragment : DaysPageFragment() {
    override fun load() {
        val id = arguments?.getString(RouterImpl.ARG_ID) ?: return
        run(GetCompetitionByIdInteractor().interact(id).flatMap { GetCompetitionEventsCalendarInteractor().interact(it.info) }.toObservable()) { calendar ->
            showTitle(calendar.info.competition.name)
            showEventsByDays(calendar.info.days.map { day ->
                EventsByDay(day, calendar.events.filter { !it.startAt.before(day.startAt) && it.startAt.before(day.endAt) }.sortedBy { it.startAt })
            })
        }
    }
}
