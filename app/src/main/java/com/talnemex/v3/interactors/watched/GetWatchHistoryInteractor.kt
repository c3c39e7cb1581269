/*
 * Loads one page of the watch history through ApiUser rather than Api, mapping each entry to a
 * WatchHistoryItem.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.api.ApiUser
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

/** A chunk of the signed-in user's watch history, the latest first. */
class GetWatchHistoryInteractor : SingleInteractor<ItemsChunk<PaginationParams, WatchHistoryItem>, PaginationParams> {
    /**
     * The next params are params.next of the number of entries received, as for the other paged
     * lists.
     */
    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, WatchHistoryItem>> =
        ApiUser().getWatchHistory(params.offset, params.limit).map { history ->
            ItemsChunk(history.map(WatchHistoryItem::fromDto), params.next(history.size))
        }
}
