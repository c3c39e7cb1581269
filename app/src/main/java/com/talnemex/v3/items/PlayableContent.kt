package com.talnemex.v3.items

import java.io.Serializable

/** What the player plays: a content's stream by [contentId], with what the player shows of it. */
data class PlayableContent @JvmOverloads constructor(
    val id: String,
    val name: String?,
    val type: Type,
    val contentId: String,
    val allowedDrm: List<String>? = null,
    val imageUrl: String? = null,
    val description: String? = null,
    val parentId: String? = null,
    /** The channel's place on the DVB tuner; none is known from the API. */
    val dvbPosition: Int? = null,
    /** The content's name in addresses, where known; else its id. */
    val slug: String = contentId
) : Serializable {
    /** The content as the screens name it: a catchup is its event. */
    val identity: ContentIdentity
        get() = ContentIdentity(id, if (type == Type.CATCHUP) ContentIdentity.Type.EVENT else ContentIdentity.Type.valueOf(type.name))
    val title: String? get() = name
    val isLive: Boolean get() = type == Type.CHANNEL || type == Type.RADIO_STATION
    val subtitle: String? get() = description
    val preview: Image? get() = imageUrl?.let { Image(listOf(it)) }
    /** A channel's image is its logo. */
    val logo: Image? get() = preview?.takeIf { type == Type.CHANNEL || type == Type.RADIO_STATION }

    companion object {
        fun fromTrailer(trailer: TrailerItem) =
            PlayableContent(trailer.id, trailer.name, Type.TRAILER, trailer.id, imageUrl = trailer.preview.url)

        fun fromHighlight(highlight: MatchHighlightItem) =
            PlayableContent(highlight.id, highlight.name, Type.HIGHLIGHT, highlight.id, imageUrl = highlight.preview.url)
    }

    enum class Type { MOVIE, CHANNEL, EPISODE, CATCHUP, TRAILER, HIGHLIGHT, NEWS, AUDIOSHOW, AUDIOSHOW_PART, RADIO_STATION }
}
