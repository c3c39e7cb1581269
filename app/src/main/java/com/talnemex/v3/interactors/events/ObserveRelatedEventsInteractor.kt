package com.talnemex.v3.interactors.events

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ProgramEventItem
import rx.Single

class ObserveRelatedEventsInteractor : SingleInteractor<List<ProgramEventItem>, String> {

    private val observeEventsByDay = ObserveChannelEventsByDaysInteractor()

    override fun interact(id: String): Single<List<ProgramEventItem>> =
        observeRelatedCatchups(id)

    /**
     * Null data becomes an empty list, so subscribers never get null.
     */
    private fun observeRelatedCatchups(channelId: String): Single<List<ProgramEventItem>> =
        observeEventsByDay.observe(channelId)
            .map { it.data.orEmpty() }
}
