/*
 * Keeps the player item but takes heartbeat, multiple heartbeats, analytics and ads from the full
 * item. A null player item yields the full item unchanged.
 */
package com.talnemex.v3.interactors

import com.talnemex.v3.items.StreamItem
import rx.functions.Func2

internal object MergeStreamExtrasFromFull : Func2<StreamItem?, StreamItem, StreamItem> {
    override fun call(player: StreamItem?, full: StreamItem) = with(player) {
        this?.copy(
            heartbeat = full.heartbeat,
            multipleHeartbeats = full.multipleHeartbeats,
            analytics = full.analytics,
            ads = full.ads
        )
    } ?: full
}
