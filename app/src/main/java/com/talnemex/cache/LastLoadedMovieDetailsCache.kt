/*
 * One Api instance serves every load, and the base class keeps only the movie loaded last for the
 * current token.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.MovieDetailsItem
import rx.Single

/** The movie whose details were loaded last. */
object LastLoadedMovieDetailsCache : LastLoadedItemCache<MovieDetailsItem, String>() {
    private val api = Api()

    override fun load(id: String): Single<MovieDetailsItem> = api.getMovieDetails(id).map { MovieDetailsItem.fromDto(it) }
}
