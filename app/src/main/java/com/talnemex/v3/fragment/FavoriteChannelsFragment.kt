package com.talnemex.v3.fragment

import com.talnemex.smartphone.R
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem

/** The user's favourite channels, each with the event it airs now. */
class FavoriteChannelsFragment : FavoritesPageFragment<ShortChannelItem>(
    ChannelsFavoritesManager, GetChannelsByIdsInteractor(), R.string.page_favorite_channels
) {
    override fun rowOf(item: ShortChannelItem): Any = OnAirChannelItem(item)
}
