package com.talnemex.v3.interactors

import com.talnemex.cache.LastLoadedItemCache
import com.talnemex.mvp.interactors.ObservableInteractor
import rx.Observable

/** An item from [cache]: at once if it holds it, else Loading and then the loaded item. */
class LoadOrGetFromCacheInteractor<T, Id>(
    private val cache: LastLoadedItemCache<T, Id>
) : ObservableInteractor<LoadOrGetFromCacheInteractor.Result<T>, Id> {

    override fun interact(params: Id): Observable<Result<T>> =
        cache.getIfCached(params)?.map<Result<T>> { Result.Loaded(it) }?.toObservable()
            ?: cache.get(params).map<Result<T>> { Result.Loaded(it) }.toObservable().startWith(Result.Loading())

    sealed class Result<T> {
        class Loading<T> : Result<T>()
        class Loaded<T>(val data: T) : Result<T>()
    }
}
