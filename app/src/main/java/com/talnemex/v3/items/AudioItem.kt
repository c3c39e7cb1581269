package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.ContentDto
import java.io.Serializable

/** A radio station or an audio show as lists show it; [type] says which. */
data class AudioItem(
    override val id: String,
    val name: String?,
    val image: String?,
    val type: ContentIdentity.Type
) : WithId, WithContentIdentity, Serializable {
    override val identity: ContentIdentity
        get() = ContentIdentity(id, type)

    /** The item as the audio player plays it. */
    val playable: PlayableContent
        get() = PlayableContent(id, name, PlayableContent.Type.valueOf(type.name), id, imageUrl = image)

    companion object {
        fun fromDto(dto: ContentDto, type: ContentIdentity.Type) = AudioItem(dto.id, dto.name, dto.images?.firstOrNull(), type)
    }
}
