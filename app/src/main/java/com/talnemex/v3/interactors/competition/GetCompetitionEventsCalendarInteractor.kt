/*
 * Builds a competition calendar. It first resolves the competition's channel ids into channels,
 * then loads each channel's events over the competition period and keeps those tagged with the
 * competition's id. An optional DaysLimit narrows that period around the current NTP time. The
 * per-channel loads are zipped, so the calendar item appears only after every channel has
 * answered.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.CompetitionEventsCalendarItem
import com.talnemex.v3.items.CompetitionInfo
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single
import java.util.Date
import java.util.concurrent.TimeUnit

class GetCompetitionEventsCalendarInteractor(private val daysLimit: DaysLimit? = null) :
        SingleInteractor<CompetitionEventsCalendarItem, CompetitionInfo> {

    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    private val getChannels = GetChannelsByIdsInteractor()

    override fun interact(params: CompetitionInfo): Single<CompetitionEventsCalendarItem> {
        @Suppress("SpellCheckingInspection")
        return getChannels.interact(PaginatedByIdsParams(params.channelsIds))
                .flatMap { channels ->
                    val calendarInfo = CompetitionCalendarInfo.fromCompetition(params, channels.items)
                    // The calendar info depends only on the competition and the resolved channels,
                    // so it is built before any events load.
                    loadMatchesCalendarEvents(params, channels.items)
                            .map { events -> CompetitionEventsCalendarItem(calendarInfo, events) }
                }
    }

    private fun loadMatchesCalendarEvents(
            competition: CompetitionInfo,
            channels: List<ShortChannelItem>
    ): Single<List<ProgramEventItem>> {
        val channelsEvents = channels.map { channel ->
            val currentTime = Date(ntp.currentTimeMillis)

            // The window start counts `backward` days back from the earlier of competition end and
            // now, and never goes before the competition start. Example: the competition runs on
            // days 1–30, now is day 10 and backward is 3. min(30, 10) = 10, minus 3 gives day 7,
            // and max with day 1 keeps day 7. If now is day 40 instead, start is 30 − 3 = day 27.
            val desiredStartAt = daysLimit?.let { limits ->
                val daysLimitBoundary = Math.min(competition.endAt.time, currentTime.time) - TimeUnit.DAYS.toMillis(limits.backward.toLong())
                maxOf(Date(daysLimitBoundary), competition.startAt)
            } ?: competition.startAt


            // The window end counts `forward` days past the later of competition start and now,
            // capped at the competition end. In the same example with forward 5: max(1, 10) = 10,
            // plus 5 gives day 15, and min with day 30 keeps day 15.
            val desiredEndAt = daysLimit?.let { limits ->
                val daysLimitBoundary = Math.max(competition.startAt.time, currentTime.time) + TimeUnit.DAYS.toMillis(limits.forward.toLong())
                minOf(Date(daysLimitBoundary), competition.endAt)
            } ?: competition.endAt

            EventsManager.getOrLoadEventsByInterval(channel.id, desiredStartAt, desiredEndAt)
                    .map { events ->
                        events.map {
                            ProgramEventItem.fromRaw(it, channel.catchupPeriod, channel.name,
                                    channel.logo, currentTime)
                        }
                    }
        }

        // No channels gives an empty list. Otherwise the merged list follows channel order, then
        // each channel's own event order, and is not sorted by time here.
        return if (channelsEvents.isEmpty()) {
            Single.just(emptyList())
        } else {
            // Keep only the events belonging to this competition
            Single.zip(channelsEvents) { results ->
                @Suppress("UNCHECKED_CAST")
                results.flatMap { it as List<ProgramEventItem> }
                        .filter { it.competitionId == competition.id }
            }
        }
    }

    /**
     * Both counts are in days and are offsets from the current time, clamped to the competition
     * period.
     */
    class DaysLimit(val forward: Int, val backward: Int)

}
