package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.utils.Interval
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import rx.Single

/** The catchup blackouts of the channels loaded so far: the times whose events catchup can't show. */
object BlackoutsCache {
    private val blackouts = ConcurrentHashMap<String, List<Interval>>()

    fun getCatchupBlackoutIntervals(channelId: String): Single<List<Interval>> =
        blackouts[channelId]?.let { Single.just(it) }
            ?: Api().getCatchupBlackouts(channelId)
                .map { list -> list.map { Interval(Date(it.start_at), Date(it.end_at)) } }
                .doOnSuccess { blackouts[channelId] = it }
}
