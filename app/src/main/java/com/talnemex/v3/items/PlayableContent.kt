package com.talnemex.v3.items

import java.io.Serializable

/** What the player plays: a content's stream by [contentId], with what the player shows of it. */
data class PlayableContent(
    val id: String,
    val name: String?,
    val type: Type,
    val contentId: String,
    val allowedDrm: List<String>? = null,
    val imageUrl: String? = null,
    val description: String? = null,
    val parentId: String? = null
) : Serializable {
    enum class Type { MOVIE, CHANNEL, EPISODE, CATCHUP, TRAILER, HIGHLIGHT, NEWS, AUDIOSHOW, AUDIOSHOW_PART, RADIO_STATION }
}
