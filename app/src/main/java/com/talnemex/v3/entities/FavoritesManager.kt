/*
 * Keeps one subject of favourite ids, tied to the access token it was loaded with.
 * observeFavoriteIds picks that subject again on each authorization event, or an empty set when
 * there is no token. Adds and removes push the server's returned list into the same subject, so
 * every observer sees the change without a reload.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.utils.Log
import com.talnemex.utils.UserChangeNotifier
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The signed-in user's favourites of one [type] ("channels" or "movies"): loaded from the server
 * for each access token, changed through it, and followed when the account changes. Without a
 * signed-in user there are none.
 */
open class FavoritesManager(private val type: String) {
    /**
     * Only the last token's subject is kept; a new token replaces it, and later updates reach only
     * the new one.
     */
    private var favorites: Pair<String, BehaviorSubject<Set<String>>>? = null

    fun observeFavoriteIds(): Observable<Set<String>> = UserChangeNotifier.getInstance().observeUserAuthorized().switchMap {
        val token = TokenAuthenticator.getInstance().accessToken?.accessToken
        if (token == null) Observable.just(emptySet()) else favoritesOf(token)
    }

    fun observeFavoriteStatusById(id: String): Observable<Boolean> =
        observeFavoriteIds().map { it.contains(id) }.distinctUntilChanged()

    fun addToFavorites(id: String): Completable = ApiUser().addToFavorites(type, id).doOnSuccess(::update).toCompletable()

    fun removeFromFavorites(id: String): Completable = ApiUser().removeFromFavorites(type, id).doOnSuccess(::update).toCompletable()

    @Synchronized
    private fun favoritesOf(token: String): Observable<Set<String>> {
        // The same token reuses the subject, so all observers share one server load instead of
        // each fetching again.
        favorites?.takeIf { it.first == token }?.let { return it.second }
        val subject = BehaviorSubject.create<Set<String>>()
        favorites = token to subject
        ApiUser().getFavorites(type).subscribe({ subject.onNext(it.toSet()) }, { error ->
            Log.e(this, error)
            // A failed load still emits an empty set, so observers get a value instead of waiting
            // forever.
            subject.onNext(emptySet())
        })
        return subject
    }

    @Synchronized
    private fun update(ids: List<String>) {
        // This does nothing before favoritesOf has run; the server's list replaces the whole set
        // rather than merging into it.
        favorites?.second?.onNext(ids.toSet())
    }
}
