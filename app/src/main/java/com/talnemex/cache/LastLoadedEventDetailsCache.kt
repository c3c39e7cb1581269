/*
 * Loads an event's details by fetching short event details from the API and mapping them with
 * ShortEventDetailsMapper. The ntp clock is internal so EventDetailsCombiner can read the current
 * time.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.EventDetailsItem
import rx.Single

object LastLoadedEventDetailsCache : LastLoadedItemCache<EventDetailsItem, String>() {
    private val api: Api = Api()
    internal val ntp: Ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun load(id: String): Single<EventDetailsItem> = api.getShortEventDetails(id)
            .flatMap(ShortEventDetailsMapper)
}
