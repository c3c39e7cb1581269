package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto
import java.io.Serializable

/** How a content is played: what the player gets for it. */
data class PlayableContentInfo(val content: PlayableContent) : Serializable {
    companion object {
        /** The channel's live stream. */
        fun fromChannelDto(dto: ChannelDetailsDto) = PlayableContentInfo(
            PlayableContent(dto.id, dto.name, PlayableContent.Type.CHANNEL, dto.id, imageUrl = dto.images?.firstOrNull())
        )

        /** The event's recording in the channel's catchup. */
        fun fromChannelEvent(channel: ChannelDetailsItem, event: ProgramEventItem) = PlayableContentInfo(
            PlayableContent(event.id, event.name, PlayableContent.Type.CATCHUP, event.id, imageUrl = channel.info.logo.url,
                description = channel.info.name, parentId = channel.id)
        )
    }
}
