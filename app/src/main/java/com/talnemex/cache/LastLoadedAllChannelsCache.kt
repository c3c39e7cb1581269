package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import rx.Single

/** All the channels, the favourites (by the ids the cache is asked with) first; kept for the last ids. */
object LastLoadedAllChannelsCache : LastLoadedItemCache<List<OnAirChannelItem>, Set<String>>() {
    override fun load(id: Set<String>): Single<List<OnAirChannelItem>> = Api().getChannels().map { channels ->
        channels
            .map { OnAirChannelItem(ShortChannelItem.fromDto(it).copy(isFavorite = it.id in id)) }
            .sortedByDescending { it.channel.isFavorite }
    }
}
