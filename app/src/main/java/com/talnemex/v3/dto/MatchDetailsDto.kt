package com.talnemex.v3.dto

import com.talnemex.api.Ntp
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventItem
import java.util.Date
import rx.Single

/** A match of a competition and the event that airs it. Property names are the JSON keys. */
class MatchDetailsDto(
    val id: String,
    val name: String?,
    val competition_id: String?,
    val event: ProgramEventDto
) {
    /** The match's details; its event's type is set against [ntp]'s time. */
    fun toSingle(ntp: Ntp): Single<MatchDetailsItem> = ChannelsDetailsCache.get(event.channel_id).map { channel ->
        val eventItem = ProgramEventItem.fromDto(event, emptyList(), channel.info.catchupPeriod, channel.info.name,
            channel.info.logo, Date(ntp.currentTimeMillis))
        MatchDetailsItem(MatchInfoItem(id, name, competition_id, eventItem.info), eventItem)
    }
}
