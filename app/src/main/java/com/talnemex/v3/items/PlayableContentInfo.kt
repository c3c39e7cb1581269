package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto
import com.talnemex.v3.dto.AccessDto
import java.io.Serializable

/** How a content is played: what the player gets for it. */
data class PlayableContentInfo(
    val content: PlayableContent,
    /** The age the content is for; none when it is for all. */
    val minAge: Int? = null,
    val authRequired: Boolean = false,
    val eulaRequired: Boolean = false,
    val pinRequired: Boolean = false,
    /** How the content can be had, when the user has no right to watch it yet. */
    val purchaseOptions: PurchaseOptions? = null,
    val contentToPurchase: ContentToPurchase? = null,
    val seasonsToPurchase: List<SeasonItem>? = null,
    /** The product that the user bought for the content waits for its payment. */
    val purchaseUnpaid: Boolean = false
) : Serializable {
    companion object {
        /**
         * The content, with what its [access] asks before it plays, and how it is bought: as
         * [toPurchase] (the content itself, unless given), and of a series' [seasons] those sold on
         * their own.
         */
        fun withAccess(
            content: PlayableContent,
            access: AccessDto?,
            toPurchase: ContentToPurchase = ContentToPurchase(content.id, content.identity.type, content.name),
            seasons: List<SeasonItem> = emptyList()
        ) = PlayableContentInfo(
            content,
            minAge = access?.min_age,
            authRequired = access?.auth_required == true,
            eulaRequired = access?.eula_required == true,
            pinRequired = access?.pin_required == true,
            purchaseOptions = PurchaseOptions.fromAccess(access),
            contentToPurchase = toPurchase,
            seasonsToPurchase = seasons.filter { season -> access?.seasons.orEmpty().any { it.id == season.id } },
            purchaseUnpaid = access?.purchase == "unpaid"
        )

        /** The channel's live stream. */
        fun fromChannelDto(dto: ChannelDetailsDto) = PlayableContentInfo(
            PlayableContent(dto.id, dto.name, PlayableContent.Type.CHANNEL, dto.id, imageUrl = dto.images?.firstOrNull())
        )

        /** The event's recording in the channel's catchup. */
        fun fromChannelEvent(channel: ChannelDetailsItem, event: ProgramEventItem) = PlayableContentInfo(
            PlayableContent(event.id, event.name, PlayableContent.Type.CATCHUP, event.id, imageUrl = channel.info.logo?.url,
                description = channel.info.name, parentId = channel.id)
        )
    }
}
