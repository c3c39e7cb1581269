package com.talnemex.v3.entities

import com.talnemex.api.Api
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.NetworkInfoItem
import rx.Single

/** What the server serves to the network the app calls from, loaded once. */
object NetworkInfoCache {
    private val cache = RxSingleCache(true) { Api().getNetworkInfo().map(NetworkInfoItem::fromDto) }

    fun get(): Single<NetworkInfoItem> = cache.get()
}
