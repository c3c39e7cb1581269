/*
 * Resolves channel details by id through a fallback chain: this interactor's own cache first, then
 * the shared channel details cache, and only when both miss a load through that shared cache. A
 * cache hit emits a single Loaded. A load emits Loading first and then Loaded.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.cache.LastLoadedItemCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.items.ChannelDetailsItem
import rx.Observable

class LoadOrGetChannelDetailsInteractor : ObservableInteractor<LoadOrGetChannelDetailsInteractor.Result<ChannelDetailsItem>, String> {
    private val lastLoadedCache: LastLoadedItemCache<ChannelDetailsItem, String> = object : LastLoadedItemCache<ChannelDetailsItem, String>() {
        override fun load(id: String) = Api().getChannelDetails(id).map { dto -> ChannelDetailsItem.fromDto(dto) }
    }

    override fun interact(params: String): Observable<Result<ChannelDetailsItem>> {
        return lastLoadedCache.getIfCached(params)?.map<Result<ChannelDetailsItem>> { Result.Loaded(it) }?.toObservable()
            ?: ChannelsDetailsCache.getIfCached(params)?.map<Result<ChannelDetailsItem>> { Result.Loaded(it) }?.toObservable()
            ?: ChannelsDetailsCache.get(params).map {
                // Storing the loaded item here lets a later call with the same id be served by the
                // first branch, without the Loading marker.
                lastLoadedCache.putCache(params, it)
                it
            }.map<Result<ChannelDetailsItem>> { Result.Loaded(it) }.toObservable()
                .startWith(Result.Loading())
    }

    sealed class Result<T> {
        class Loading<T> : Result<T>()
        class Loaded<T>(val data: T) : Result<T>()
    }
}
