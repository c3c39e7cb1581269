package com.talnemex.v3.dto

import com.talnemex.api.Ntp
import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.ProgramEventItem
import java.util.Date
import rx.Single

/** A match of a competition, the event that airs it and its highlights. Property names are the JSON keys. */
class MatchDetailsDto(
    val id: String,
    val name: String?,
    val competition_id: String?,
    val event: ProgramEventDto,
    val highlights: List<TrailerDto>?
) {
    /** The match's details; its event's type is set against [ntp]'s time. */
    fun toSingle(ntp: Ntp): Single<MatchDetailsItem> = ChannelsDetailsCache.get(event.channel_id).map { channel ->
        val eventItem = ProgramEventItem.fromDto(event, emptyList(), channel.info.catchupPeriod, channel.info.name,
            channel.info.logo, Date(ntp.currentTimeMillis))
        MatchDetailsItem(MatchInfoItem(id, name, competition_id, eventItem.info), eventItem,
            highlights.orEmpty().map { MatchHighlightItem(it.id, it.name, Image.all(it.images)) })
    }
}
