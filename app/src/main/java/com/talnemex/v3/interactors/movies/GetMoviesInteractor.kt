/*
 * Loads one page of movies filtered by genre and returns them with the params for the page after.
 */
package com.talnemex.v3.interactors.movies

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import rx.Single

/** A chunk of the movies that the filters keep. */
class GetMoviesInteractor : SingleInteractor<ItemsChunk<PaginationWithFiltersParams, ShortMoviePosterItem>, PaginationWithFiltersParams> {
    override fun interact(conditions: PaginationWithFiltersParams): Single<ItemsChunk<PaginationWithFiltersParams, ShortMoviePosterItem>> {
        val page = conditions.pagination
        // Only the genres of the filters reach the request; the next params copy the filters with
        // page.next(movies.size), or are null when that is null.
        return Api().getMovies(page.offset, page.limit, conditions.filters.genres).map { movies ->
            ItemsChunk(movies.map(ShortMoviePosterItem::fromDto), page.next(movies.size)?.let { conditions.copy(pagination = it) })
        }
    }
}
