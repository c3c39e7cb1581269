package com.talnemex.cache

import com.talnemex.v3.interactors.events.ObserveRelatedEventsInteractor
import com.talnemex.v3.items.ProgramEventItem
import rx.Single

/** The program guide's events of the channel (by id) last asked for, over all the guide's days. */
object LastLoadedRelatedEventsCache : LastLoadedItemCache<List<ProgramEventItem>, String>() {
    override fun load(id: String): Single<List<ProgramEventItem>> = ObserveRelatedEventsInteractor().interact(id)
}
