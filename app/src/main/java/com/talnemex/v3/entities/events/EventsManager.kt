package com.talnemex.v3.entities.events

import com.talnemex.api.Api
import com.talnemex.cache.ChannelsCurrentEventsCache
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.RawEventItem
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.Single

/** The program guide's events: loaded by channel and time, and kept once loaded. */
object EventsManager {
    private val loaded = ConcurrentHashMap<Triple<String, Date, Date>, List<RawEventItem>>()

    /** The channel's events that overlap [startAt]..[endAt], in start order. */
    fun getOrLoadEventsByInterval(channelId: String, startAt: Date, endAt: Date): Single<List<RawEventItem>> {
        val key = Triple(channelId, startAt, endAt)
        return loaded[key]?.let { Single.just(it) }
            ?: Api().getChannelEvents(channelId, startAt.time, endAt.time)
                .map { events -> events.map(RawEventItem::fromDto).sortedBy { it.startAt } }
                .doOnSuccess { loaded[key] = it }
    }

    /** What the channels air now, kept up to date. */
    fun observeAndFetchCurrentEvents(channelsIds: List<String>): Observable<Map<String, EpgInfo>> =
        ChannelsCurrentEventsCache.getData(channelsIds)

    /** The event each of the channels airs at [time], by channel id. */
    fun observeAndFetchEventsByTime(channelsIds: List<String?>, time: Date): Observable<Map<String?, RawEventItem>> {
        val ids = channelsIds.filterNotNull()
        if (ids.isEmpty()) return Observable.just(emptyMap())
        return Api().getEventsAt(ids, time.time)
            .map { events -> events.map(RawEventItem::fromDto).associateBy<RawEventItem, String?> { it.channelId } }
            .toObservable()
    }
}
