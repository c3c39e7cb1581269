/*
 * Turns a movie from a content list into the poster form that lists show, and names it as a movie
 * for screens that open it.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ContentDto
import java.io.Serializable

/** A movie as lists show it, by its poster. */
data class ShortMoviePosterItem(
    override val id: String,
    val name: String?,
    val poster: Image,
    val year: Int?,
    val isFavorite: Boolean = false
) : WithId, WithContentIdentity, Serializable {
    /**
     * Built from the id on each read, and always of movie type.
     */
    override val identity: ContentIdentity
        get() = ContentIdentity.movie(id)

    companion object {
        // isFavorite keeps its false default.
        fun fromDto(dto: ContentDto) = ShortMoviePosterItem(dto.id, dto.name, Image.all(dto.images), dto.year)
    }
}
