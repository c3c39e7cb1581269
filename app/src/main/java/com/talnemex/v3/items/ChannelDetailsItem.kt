/*
 * Holds a channel's details and playback info, with the id taken from its info block. fromDto
 * fills only the DTO-derived parts, so favorite stays null and both event lists start empty.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ChannelDetailsDto

data class ChannelDetailsItem(
        val favorite: Boolean?,
        val info: ChannelDetailsInfoItem,
        val eventsByDay: List<EventsByDay>,
        override val playableInfo: PlayableContentInfo,
        val timeShiftEvents: List<ProgramEventItem>
) : WithId, WithPlayableContentInfo {
    /**
     * Declared in the body, so equals ignores it, but copy() still recomputes it from the new
     * info.
     */
    override val id = info.id

    companion object {
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsItem(
                favorite = null,
                info = ChannelDetailsInfoItem.fromDto(dto),
                eventsByDay = listOf(),
                playableInfo = PlayableContentInfo.fromChannelDto(dto),
                timeShiftEvents = listOf()
        )
    }
}
