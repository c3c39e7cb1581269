/*
 * Loads one page of the movies named by id as ShortMoviePosterItem, in the same way as the channel
 * lookup by ids.
 */
package com.talnemex.v3.interactors.favorites

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

/** A chunk of the movies that the ids name, e.g. the user's favourites. */
class GetMoviesByIdsInteractor : SingleInteractor<ItemsChunk<PaginatedByIdsParams, ShortMoviePosterItem>, PaginatedByIdsParams> {
    override fun interact(params: PaginatedByIdsParams): Single<ItemsChunk<PaginatedByIdsParams, ShortMoviePosterItem>> =
        if (params.ids.isEmpty()) {
            // No ids: an empty chunk with no next params, and no request.
            Single.just(ItemsChunk(emptyList(), null))
        } else {
            // The empty set stands where GetMoviesInteractor passes its genre filter, and the next
            // params keep the ids.
            Api().getMovies(params.pagination.offset, params.pagination.limit, emptySet(), params.ids).map { movies ->
                ItemsChunk(movies.map(ShortMoviePosterItem::fromDto), params.pagination.next(movies.size)?.let { params.copy(pagination = it) })
            }
        }
}
