package com.talnemex.utils

import rx.Single

/**
 * Loads a value once and answers later calls of [get] with it; callers that come while it loads
 * share the load. With [reloadAfterError], a failed load is forgotten, so the next [get] loads
 * again; otherwise the failure is kept like a value.
 */
class RxSingleCache<T>(
    private val reloadAfterError: Boolean,
    private val load: () -> Single<T>
) {
    private var cached: Single<T>? = null

    @Synchronized
    fun get(): Single<T> = cached ?: load().toObservable()
        .doOnError { if (reloadAfterError) forget() }
        .cacheWithInitialCapacity(1)
        .toSingle()
        .also { cached = it }

    @Synchronized
    private fun forget() {
        cached = null
    }
}
