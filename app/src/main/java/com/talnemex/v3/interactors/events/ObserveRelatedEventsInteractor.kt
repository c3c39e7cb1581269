package com.talnemex.v3.interactors.events

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ProgramEventItem
import rx.Single

class ObserveRelatedEventsInteractor : SingleInteractor<List<ProgramEventItem>, String> {

    private val observeEventsByDay = ObserveChannelEventsByDaysInteractor()

    override fun interact(id: String): Single<List<ProgramEventItem>> =
        observeRelatedCatchups(id)

    /**
     * The events of all the guide's days; one that crosses midnight is listed once.
     */
    private fun observeRelatedCatchups(channelId: String): Single<List<ProgramEventItem>> =
        observeEventsByDay.observe(channelId)
            .map { days -> days.flatMap { it.events }.distinct() }
}
