/*
 * Loads one page of channels from the Api by offset and limit. It wraps each channel as an
 * OnAirChannelItem and pairs the page with the params for the next page.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

/** A chunk of the channels; ItemsUpdater fills in what each airs now. */
class GetChannelsInteractor : SingleInteractor<ItemsChunk<PaginationParams, OnAirChannelItem>, PaginationParams> {
    /**
     * The next params come from how many channels came back, e.g. a short or empty page passes its
     * own size to params.next.
     */
    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, OnAirChannelItem>> =
        Api().getChannels(params.offset, params.limit).map { channels ->
            ItemsChunk(channels.map { OnAirChannelItem(ShortChannelItem.fromDto(it)) }, params.next(channels.size))
        }
}
