package com.talnemex.cache

import rx.Single

/**
 * Keeps the item that was loaded last, with its id: asking again for that id answers from memory,
 * asking for another loads it and keeps it instead.
 */
abstract class LastLoadedItemCache<T, Id> {
    @Volatile
    private var last: Pair<Id, T>? = null

    abstract fun load(id: Id): Single<T>

    fun get(id: Id): Single<T> = getIfCached(id) ?: load(id).doOnSuccess { putCache(id, it) }

    /** The kept item if it is the one of [id], else null. */
    fun getIfCached(id: Id): Single<T>? = last?.takeIf { it.first == id }?.let { Single.just(it.second) }

    fun putCache(id: Id, item: T) {
        last = id to item
    }
}
