/*
 * Emits an event's details by id from LastLoadedEventDetailsCache, re-typed against the current
 * NTP time. The plain details come first via startWith. An enriched copy follows once the cached
 * program events for the same channel and program are available, adding the catchups and future
 * episodes taken from that list.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedChannelProgramEventsCache
import com.talnemex.cache.LastLoadedEventDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.EventType
import java.util.Date

class GetEventDetailsInteractor : ObservableInteractor<EventDetailsItem, String> {

    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: String) = LastLoadedEventDetailsCache
            .get(params)
            .flatMapObservable {
                val eventDetails = it.copyWithValidType(Date(ntp.currentTimeMillis))
                // The program-events cache is keyed by the event's channel id and program id
                // together.
                LastLoadedChannelProgramEventsCache.get(LastLoadedChannelProgramEventsCache.Id(eventDetails.info.channelId, eventDetails.info.programId))
                        .toObservable()
                        .map {
                            val futureEpisodes = it.filter { it.isFuture }
                            eventDetails.copy(
                                    availableCatchups = it.filter { it.type == EventType.CATCHUP },
                                    futureEvents = futureEpisodes)

                        }
                        .startWith(eventDetails)
            }
}
