package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.api.Api
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan

/** A failed API call: the server's error (ApiError) or no connection (OfflineError). */
typealias ApiException = java.io.IOException

/** Loads the details of the movie to rent or buy. */
object GetMovieInfo {
    suspend operator fun invoke(content: ContentToPurchase): MovieDetailsItem = LastLoadedMovieDetailsCache.load(content.id).await()
}

/** Loads a movie's rent and buy plans. */
object GetPlans {
    private val api by lazy { Api() }

    suspend operator fun invoke(movie: MovieDetailsItem): List<PaymentPlan> = api.getMoviePlans(movie.id).await().map(PaymentPlan::fromDto)
}

/** The player takes a movie's availability from the movie's last loaded details: these become the ones just loaded. */
object PlayAvailabilityUpdater {
    fun updateByMovie(movie: MovieDetailsItem) = LastLoadedMovieDetailsCache.putCache(movie.id, movie)
}
