/*
 * Turns one server watch history record into a list item. A missing content, or a content type
 * other than movie, episode or channel, leaves the identity null. A missing position or duration
 * reads as 0, which WatchedItem then treats as no progress.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.WatchHistoryDto
import java.util.Date

/** A content the user has watched: where they stopped, its length (seconds), when. */
data class WatchHistoryItem(
    val id: String,
    val identity: ContentIdentity?,
    val name: String?,
    val image: Image,
    val position: Long,
    val duration: Long,
    val updatedAt: Date?
) {
    companion object {
        /**
         * The name, images and identity all come from the same nullable content, so a record
         * without content gets no name and no identity.
         */
        fun fromDto(dto: WatchHistoryDto) = WatchHistoryItem(
            dto.id,
            dto.content?.let { content ->
                when (content.type) {
                    "movie" -> ContentIdentity.movie(content.id)
                    "episode" -> ContentIdentity.episode(content.id)
                    "channel" -> ContentIdentity.channel(content.id)
                    else -> null
                }
            },
            dto.content?.name,
            Image.all(dto.content?.images),
            dto.position ?: 0,
            dto.duration ?: 0,
            dto.updated_at?.let { Date(it) }
        )
    }
}
