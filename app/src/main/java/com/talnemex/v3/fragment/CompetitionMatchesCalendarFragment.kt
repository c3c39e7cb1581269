/*
 * Loads the competition, then its channels by their ids, builds the calendar from both and shows
 * its days. Each chosen day starts its own load under the "day" key, so it replaces the previous
 * day's load and not the calendar's.
 */
package com.talnemex.v3.fragment

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor
import com.talnemex.v3.interactors.competition.GetCompetitionEventsByChannelsAndDay
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.params.PaginatedByIdsParams
import com.talnemex.v3.navigation.RouterImpl

/** A competition's (its "id") matches: its days over the matches that its channels air on the chosen one, loaded by day. */
class CompetitionMatchesCalendarFragment : DaysPageFragment() {
    override fun load() {
        val id = arguments?.getString(RouterImpl.ARG_ID) ?: return
        // The channel lookup needs the competition's channel ids, so the two loads run one after
        // the other.
        val calendar = GetCompetitionByIdInteractor().interact(id).flatMap { competition ->
            GetChannelsByIdsInteractor().interact(PaginatedByIdsParams(competition.info.channelsIds))
                .map { CompetitionCalendarInfo.fromCompetition(competition.info, it.items) }
        }
        run(calendar.toObservable()) { info ->
            showTitle(info.competition.name)
            // showDays calls this for the first chosen day and again after each tab is chosen.
            showDays(info.days) { day ->
                run(GetCompetitionEventsByChannelsAndDay(day, id, info.channels).interact(NoParams()).toObservable(), "day") { events ->
                    adapter.showItems(events.map { it.info })
                }
            }
        }
    }
}
