package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.SeriesDetailsItem
import rx.Single

/** The series whose details were loaded last, also when it was loaded by one of its episodes ([put]). */
object LastLoadedSeriesDetailsCache : LastLoadedItemCache<SeriesDetailsItem, String>() {
    private val api = Api()

    /** The series kept last, whichever its id. */
    val cached: Single<SeriesDetailsItem>?
        get() = lastItem?.let { Single.just(it) }

    override fun load(id: String): Single<SeriesDetailsItem> = api.getSeriesDetails(id).map { SeriesDetailsItem.fromDto(it) }

    fun put(series: SeriesDetailsItem) {
        putCache(series.info.id, series)
    }
}
