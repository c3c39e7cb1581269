/*
 * Loads one day of program events across several channels, keeps only the events whose
 * competitionId matches, and returns them as one list sorted by start time. Each channel gets its
 * own EventsManager Single, and each event is turned into a ProgramEventItem with that channel's
 * catchup period, name and logo. The per-channel Singles are then zipped, so the list is emitted
 * only after every channel has answered. An error from any channel fails the whole result.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import rx.Single
import java.util.Date

class GetCompetitionEventsByChannelsAndDay(private val day: Day,
                                           private val competitionId: String,
                                           private val channels: List<ShortChannelItem>)
    : SingleInteractor<List<ProgramEventItem>, NoParams> {

    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: NoParams): Single<List<ProgramEventItem>> {
        val channelsEvents = channels
                .map { channel ->
                    EventsManager.getOrLoadEventsByInterval(channel.id, day.startAt, day.endAt)
                            .map { it.filter { it.competitionId == competitionId } }
                            .map { events ->
                                val currentTime = Date(ntp.currentTimeMillis)
                                // All events of a channel are converted against one NTP time,
                                // which is read when that channel's events arrive. Items from
                                // different channels may therefore carry slightly different
                                // current times.
                                events.map {
                                    ProgramEventItem.fromRaw(it, channel.catchupPeriod, channel.name,
                                            channel.logo, currentTime)
                                }
                            }
                }

        // If there are no channels, an empty list is returned directly instead of zipping an empty
        // set of sources.
        return if (channelsEvents.isEmpty()) {
            Single.just(emptyList())
        } else {
            // Merge all channels' events into one list ordered by start time
            Single.zip(channelsEvents) { results ->
                @Suppress("UNCHECKED_CAST")
                results.flatMap { it as List<ProgramEventItem> }
                        .sortedBy { it.startAt }
            }
        }
    }

}
