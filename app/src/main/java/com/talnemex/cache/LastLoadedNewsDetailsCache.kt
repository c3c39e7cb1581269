package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.NewsDetailsItem
import rx.Single

/** The news item whose details were loaded last. */
object LastLoadedNewsDetailsCache : LastLoadedItemCache<NewsDetailsItem, String>() {
    private val api = Api()

    override fun load(id: String): Single<NewsDetailsItem> = api.getNewsDetails(id).map { NewsDetailsItem.fromDto(it) }
}
