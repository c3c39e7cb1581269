/*
 * Shows the channels as a paged list whose next page loads when it is scrolled near the end, with
 * each row kept up to date.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.channels.GetChannelsInteractor
import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.items.params.PaginationParams

/** The channels, each with the event it airs now. */
class ChannelsPageFragment : ItemsPageFragment() {
    private val channels = ObserveListStateWithReloadInteractor(GetChannelsInteractor(), PaginationParams())

    override fun load() = showUpdatedItems(paged(channels))
}
