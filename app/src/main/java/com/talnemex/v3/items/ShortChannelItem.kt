/*
 * Turns a channel from a content list into the short form that lists show.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ContentDto
import java.io.Serializable

/** A channel as lists show it. */
data class ShortChannelItem(
    override val id: String,
    val name: String?,
    val logo: Image,
    val catchupPeriod: CatchupPeriod?,
    val isFavorite: Boolean = false
) : WithId, Serializable {
    companion object {
        /**
         * isFavorite keeps its false default; the catchup period is built from the DTO's seconds.
         */
        fun fromDto(dto: ContentDto) =
            ShortChannelItem(dto.id, dto.name, Image.all(dto.images), CatchupPeriod.fromSeconds(dto.catchup_period))
    }
}
