package com.talnemex.cache

import com.talnemex.api.TokenAuthenticator
import com.talnemex.data.meta.AccessToken
import rx.Single

/**
 * Keeps the item that was loaded last, with its id: asking again for that id answers from memory,
 * asking for another loads it and keeps it instead. An item kept for another user (another access
 * token, or none) is loaded again.
 */
abstract class LastLoadedItemCache<T, Id> {
    @Volatile
    private var last: Triple<Id, T, AccessToken?>? = null

    /** The item kept last, whichever its id, if it was kept for the current user. */
    protected val lastItem: T?
        get() = last?.takeIf { it.third === user() }?.second

    abstract fun load(id: Id): Single<T>

    fun get(id: Id): Single<T> = getIfCached(id) ?: load(id).doOnSuccess { putCache(id, it) }

    /** The kept item if it is the one of [id], else null. */
    fun getIfCached(id: Id): Single<T>? = last?.takeIf { it.first == id && it.third === user() }?.let { Single.just(it.second) }

    fun putCache(id: Id, item: T) {
        last = Triple(id, item, user())
    }

    private fun user() = TokenAuthenticator.getInstance().accessToken
}
