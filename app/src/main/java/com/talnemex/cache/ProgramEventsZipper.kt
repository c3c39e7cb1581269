package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.utils.Interval
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.NetworkInfoItem
import com.talnemex.v3.items.ProgramEventItem
import java.util.Date
import rx.Single
import rx.functions.Func3

/**
 * Loads the events of one program on one channel and places them in time: in start order, each
 * typed against now. They are catchup only where the network gets catchup and no blackout covers
 * them.
 */
internal class ProgramEventsZipper(
    private val id: LastLoadedChannelProgramEventsCache.Id
) : Func3<NetworkInfoItem, List<Interval>, ChannelDetailsItem, Single<List<ProgramEventItem>>> {
    override fun call(network: NetworkInfoItem, catchupBlackouts: List<Interval>, channel: ChannelDetailsItem): Single<List<ProgramEventItem>> =
        Api().getChannelEvents(id.channelId, programId = id.programId).map { events ->
            val now = Date(LastLoadedChannelProgramEventsCache.ntp.currentTimeMillis)
            val catchupPeriod = channel.info.catchupPeriod?.takeIf { network.catchupAvailable }
            events
                .map { ProgramEventItem.fromDto(it, catchupBlackouts, catchupPeriod, channel.info.name, channel.info.logo, now) }
                .sortedBy { it.startAt }
        }
}
