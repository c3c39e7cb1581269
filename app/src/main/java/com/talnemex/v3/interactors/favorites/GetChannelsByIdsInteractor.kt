/*
 * Loads one page of the channels named by id and maps each to a ShortChannelItem, keeping the ids
 * in the params of the next chunk.
 */
package com.talnemex.v3.interactors.favorites

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

/** A chunk of the channels that the ids name, e.g. the user's favourites. */
class GetChannelsByIdsInteractor : SingleInteractor<ItemsChunk<PaginatedByIdsParams, ShortChannelItem>, PaginatedByIdsParams> {
    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortChannelItem>> =
        if (params.ids.isEmpty()) {
            // No ids: an empty chunk with no next params, and no request.
            Single.just(ItemsChunk(emptyList(), null))
        } else {
            // Only pagination changes in the next params; if pagination.next gives null, the chunk
            // has no next params.
            Api().getChannels(params.pagination.offset, params.pagination.limit, params.ids).map { channels ->
                ItemsChunk(channels.map(ShortChannelItem::fromDto), params.pagination.next(channels.size)?.let { params.copy(pagination = it) })
            }
        }
}
