/*
 * Answers from the map for an id loaded before, else calls the API and stores the mapped details
 * only on success, so a failed load stores nothing and is tried again on the next call.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.ChannelDetailsItem
import java.util.concurrent.ConcurrentHashMap
import rx.Single

/** The details of the channels loaded so far, by channel id. */
object ChannelsDetailsCache {
    private val channels = ConcurrentHashMap<String, ChannelDetailsItem>()

    fun get(channelId: String): Single<ChannelDetailsItem> = getIfCached(channelId)
        ?: Api().getChannelDetails(channelId)
            .map { ChannelDetailsItem.fromDto(it) }
            .doOnSuccess { channels[channelId] = it }

    fun getIfCached(channelId: String): Single<ChannelDetailsItem>? = channels[channelId]?.let { Single.just(it) }
}
