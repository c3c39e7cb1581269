/*
 * Builds a news item and its playable video from one DTO: the name is the title, and the first
 * image URL is both the header's url and the player's image.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.NewsDetailsDto
import java.io.Serializable

/** A news item with its video. */
data class NewsDetailsItem(
    override val id: String,
    val slug: String?,
    val title: String?,
    val header: Image,
    override val playableInfo: PlayableContentInfo
) : WithPlayableContentInfo, Serializable {
    companion object {
        fun fromDto(dto: NewsDetailsDto) = NewsDetailsItem(
            dto.id, dto.slug, dto.name, Image.all(dto.images),
            PlayableContentInfo.withAccess(PlayableContent(dto.id, dto.name, PlayableContent.Type.NEWS, dto.id, imageUrl = dto.images?.firstOrNull()), dto.access)
        )
    }
}
