/*
 * Deletes a watched item's progress via the user API, exposing only completion or failure.
 */
package com.talnemex.v3.interactors.watched

import com.talnemex.api.ApiUser
import com.talnemex.v3.items.WatchedItem

import rx.Completable

object DeleteContinueWatchingInteractor {
    fun interact(params: WatchedItem): Completable =
        ApiUser().deleteWatchProgress(params.id)
            .toCompletable()
}
