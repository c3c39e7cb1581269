/*
 * Loads the program events for one channel and program pair. It zips network info, the channel's
 * catchup blackouts and the channel details through ProgramEventsZipper.
 */
package com.talnemex.cache

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.entities.NetworkInfoCache
import com.talnemex.v3.items.ProgramEventItem
import rx.Single

object LastLoadedChannelProgramEventsCache : LastLoadedItemCache<List<ProgramEventItem>, LastLoadedChannelProgramEventsCache.Id>() {
    /**
     * Being a data class, the key matches only when both the channel id and the program id are
     * equal.
     */
    data class Id(val channelId: String, val programId: String)

    internal val ntp: Ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun load(id: Id): Single<List<ProgramEventItem>> {
        val catchupBlackouts = BlackoutsCache.getCatchupBlackoutIntervals(id.channelId)
        val channelDetails = ChannelsDetailsCache.get(id.channelId)

        /**
         * The zip fails if any of the three sources fails. ProgramEventsZipper returns a Single,
         * so flatMap { it } unwraps it into the final result.
         */
        return Single.zip(NetworkInfoCache.get(), catchupBlackouts, channelDetails, ProgramEventsZipper(id))
            .flatMap { it }
    }
}
