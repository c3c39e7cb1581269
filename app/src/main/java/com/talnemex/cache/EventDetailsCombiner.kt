/*
 * Serves as the zip function that joins channel details, program info and catchup blackout
 * intervals into the EventDetailsItem for the event DTO given at construction. The event is built
 * from the DTO using the channel's catchup period, name and logo.
 */
package com.talnemex.cache

import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ProgramInfoItem
import rx.functions.Func3
import java.util.Date

internal class EventDetailsCombiner(
        private val eventDto: ProgramEventDto
) : Func3<ChannelDetailsItem, ProgramInfoItem, List<Interval>, EventDetailsItem> {
    override fun call(channel: ChannelDetailsItem, program: ProgramInfoItem, catchupBlackouts: List<Interval>): EventDetailsItem {
        // The current time comes from the NTP clock shared with LastLoadedEventDetailsCache, not
        // the device clock, so catchup windows are judged against server-synchronised time.
        val currentDate = Date(LastLoadedEventDetailsCache.ntp.currentTimeMillis)

        val event = ProgramEventItem.fromDto(
                eventDto,
                catchupBlackouts,
                channel.info.catchupPeriod,
                channel.info.name,
                channel.info.logo,
                currentDate
        )

        // The three lists are left empty. Only the event, program, playable content info and the
        // channel's playable info are filled.
        return EventDetailsItem(
                event,
                emptyList(),
                emptyList(),
                emptyList(),
                program,
                PlayableContentInfo.fromChannelEvent(channel, event),
                channel.playableInfo
        )
    }

}
