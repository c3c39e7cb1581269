package com.talnemex.fragment

import com.talnemex.cache.LastLoadedAllChannelsCache
import com.talnemex.smartphone.R
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.fragment.DaysPageFragment
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor
import com.talnemex.v3.viewholders.PageTab

/** The TV guide: the channels (favourites first) over the days of the chosen one's guide, over the events of the chosen day. */
class TvGuidePageFragment : DaysPageFragment() {
    private var channelId: String? = null

    override fun load() {
        val channels = ChannelsFavoritesManager.observeFavoriteIds().first().flatMap { LastLoadedAllChannelsCache.get(it).toObservable() }
        run(channels, "channels") { all ->
            val channel = all.firstOrNull { it.id == channelId } ?: all.firstOrNull() ?: return@run
            showTabs(R.id.channels, all.map { PageTab(it.id, it.channel.name, it.id == channel.id) }) { tab ->
                channelId = tab.id
                load()
            }
            run(ObserveChannelEventsByDaysInteractor().observe(channel.id).toObservable()) { showEventsByDays(it) }
        }
    }
}
