package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.utils.Log
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.WatchedItem
import rx.Observable

/** How much of each content the signed-in user has watched (percent), from their watch history. */
object WatchProgressCache {
    /** The progress of those of the contents (by id) that the user has watched; none when signed out. */
    fun observeProgresses(contentIds: List<String>): Observable<Map<String, Int>> = Observable.defer {
        if (!TokenAuthenticator.getInstance().isUserAuthorized) {
            Observable.just(emptyMap())
        } else {
            ApiUser().getWatchHistory(0, HISTORY_LIMIT)
                .map { history ->
                    history.map { WatchedItem.fromHistory(WatchHistoryItem.fromDto(it)) }
                        .filter { it.identity?.id in contentIds }
                        .associate { it.identity!!.id to it.progress }
                }
                .onErrorReturn { error ->
                    Log.e(this, error)
                    emptyMap()
                }
                .toObservable()
        }
    }

    private const val HISTORY_LIMIT = 100
}
