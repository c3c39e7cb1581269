package com.talnemex.cache

import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.ProgramInfoItem
import rx.Single
import rx.functions.Func1

/** Builds an event's details from the event, with its channel's details and catchup blackouts. */
internal object ShortEventDetailsMapper : Func1<ProgramEventDto, Single<EventDetailsItem>> {
    override fun call(dto: ProgramEventDto): Single<EventDetailsItem> = Single.zip(
        ChannelsDetailsCache.get(dto.channel_id),
        Single.just(ProgramInfoItem.fromDto(dto.program ?: error("event ${dto.id} without its program"))),
        BlackoutsCache.getCatchupBlackoutIntervals(dto.channel_id),
        EventDetailsCombiner(dto)
    )
}
