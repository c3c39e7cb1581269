/*
 * Loads one page of series as ShortSeriesItem; the chunk's next params come from params.next with
 * the count received, and no filters or ids are involved.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

/** A chunk of the series. */
class GetSeriesInteractor : SingleInteractor<ItemsChunk<PaginationParams, ShortSeriesItem>, PaginationParams> {
    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, ShortSeriesItem>> =
        Api().getSeries(params.offset, params.limit).map { series ->
            ItemsChunk(series.map(ShortSeriesItem::fromDto), params.next(series.size))
        }
}
