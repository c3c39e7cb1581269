/*
 * Builds a channel's guide as a list of days, each holding the events that overlap it. It reads
 * the channel from ChannelsDetailsCache and picks how many days back and forward from today (NTP
 * time) to cover. All events for that span are loaded in one EventsManager request, then split per
 * day and converted with the channel's catchup period, name and logo.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.ProgramEventItem
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class ObserveChannelEventsByDaysInteractor {

    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    fun observe(
        channelId: String,
        daysBackwardPeriod: Int? = null,
        daysForwardPeriod: Int? = null
    ): Single<List<EventsByDay>> {
        return ChannelsDetailsCache.get(channelId).flatMap {
            val today = Day.fromTime(Date(ntp.currentTimeMillis))
            // Forward days come from the caller, or else from the config's epgPageDaysForward.
            val daysForward = daysForwardPeriod ?: ConfigManager.getInstance().config.epgPageDaysForward
            // Backward days come from the caller first. Otherwise the channel's catchup period in
            // whole days is used, but only if it falls within 0..21; else the config default
            // applies. For example, a 7-day catchup gives 7, while a 30-day or missing catchup
            // falls back to epgPageDaysBackward.
            val daysBackward = daysBackwardPeriod
                ?: it.info.catchupPeriod
                    ?.toTimeInterval(TimeUnit.DAYS)
                    ?.toInt()
                    ?.takeIf(validChannelGuideDaysBackwardInterval::contains)
                ?: ConfigManager.getInstance().config.epgPageDaysBackward

            // The range runs inclusively from today shifted back by daysBackward to today shifted
            // forward by daysForward. The single load covers the first day's start through the
            // last day's end.
            val daysRange =
                today.copyWithDaysOffset(-daysBackward).rangeTo(today.copyWithDaysOffset(daysForward))
            EventsManager.getOrLoadEventsByInterval(it.id, daysRange.start.startAt, daysRange.endInclusive.endAt)
                .map { events ->
                    daysRange.map { day ->
                        val currentTime = Date(ntp.currentTimeMillis)
                        // An event counts for a day when it overlaps that day, so an event
                        // crossing midnight appears under both days. Both comparisons are strict,
                        // so an event ending exactly at day.startAt is left out.
                        val eventsForDay = events
                            .filter { item ->
                                item.startAt.before(day.endAt) && item.endAt.after(day.startAt)
                            }
                            .map { item ->
                                ProgramEventItem.fromRaw(
                                    item = item,
                                    catchupPeriod = it.info.catchupPeriod,
                                    channelName = it.info.name,
                                    channelImages = it.info.logo,
                                    currentTime = currentTime
                                )
                            }
                        EventsByDay(day, eventsForDay)
                    }
                }
        }
    }

    companion object {
        /**
         * Inclusive bounds for a backward period derived from the channel's catchup.
         */
        private val validChannelGuideDaysBackwardInterval = 0..21
    }
}
