/*
 * Emits a map from each asked channel id to its current event, then reloads. After each load it
 * takes the earliest end among the loaded events and waits from the NTP-corrected now until that
 * end before calling getData again, so the stream keeps emitting while some channel has an event.
 * For example, with events ending 5 and 30 minutes from now, the next load comes in 5 minutes.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.utils.Log
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import java.util.concurrent.TimeUnit
import rx.Observable

/** What channels air now, kept up to date: loaded again when the first of their events ends. */
object ChannelsCurrentEventsCache {
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    /** Each channel's current event; a channel airing nothing, or on a failed load, is Unavailable. */
    fun getData(channelsIds: List<String>): Observable<Map<String, EpgInfo>> =
        if (channelsIds.isEmpty()) {
            Observable.just(emptyMap())
        } else {
            load(channelsIds).concatMap { current ->
                val nextEnd = current.values.filterIsInstance<EpgInfo.Loaded>().minOfOrNull { it.event.endAt.time }
                // With no loaded channel there is no end to wait for, so the stream completes
                // after this map.
                if (nextEnd == null) {
                    Observable.just(current)
                } else {
                    Observable.just(current).concatWith(
                        Observable.timer(nextEnd - ntp.currentTimeMillis, TimeUnit.MILLISECONDS)
                            .concatMap { getData(channelsIds) }
                    )
                }
            }
        }

    private fun load(channelsIds: List<String>): Observable<Map<String, EpgInfo>> =
        Api().getEventsAt(channelsIds, ntp.currentTimeMillis)
            .map { events ->
                val byChannel = events.map(RawEventItem::fromDto).associateBy { it.channelId }
                // A channel missing from the answer maps to Unavailable; if two events share a
                // channel, the last one is kept.
                channelsIds.associateWith { id -> byChannel[id]?.let { EpgInfo.Loaded(it) } ?: EpgInfo.Unavailable }
            }
            .onErrorReturn { error ->
                Log.e(this, error)
                // Since every channel is then Unavailable, a failed load also ends the reloading.
                channelsIds.associateWith { EpgInfo.Unavailable }
            }
            .toObservable()
}
