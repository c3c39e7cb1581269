package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ContentDto
import java.io.Serializable

/** A movie as wide rows show it, by a preview image. */
data class ShortMoviePreviewItem(
    override val id: String,
    val name: String?,
    val preview: Image,
    val isFavorite: Boolean = false
) : WithId, WithContentIdentity, Serializable {
    override val identity: ContentIdentity
        get() = ContentIdentity.movie(id)

    companion object {
        fun fromDto(dto: ContentDto) = ShortMoviePreviewItem(dto.id, dto.name, Image.all(dto.images))
    }
}
