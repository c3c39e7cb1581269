/*
 * Turns a series from a content list into the poster form that lists show.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ContentDto
import java.io.Serializable

/** A series as lists show it, by its poster. */
data class ShortSeriesItem(
    override val id: String,
    val name: String?,
    val poster: Image,
    val year: Int?
) : WithId, WithContentIdentity, Serializable {
    /**
     * Each read builds a series identity from the id, so screens open it as a series.
     */
    override val identity: ContentIdentity
        get() = ContentIdentity.series(id)

    companion object {
        // Only the id, name, images and year are taken from the DTO.
        fun fromDto(dto: ContentDto) = ShortSeriesItem(dto.id, dto.name, Image.all(dto.images), dto.year)
    }
}
