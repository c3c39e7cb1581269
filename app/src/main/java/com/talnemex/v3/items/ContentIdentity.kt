/*
 * Pairs a content id with its kind; the factories cover seven of the twelve kinds, and the others
 * use the constructor.
 */
package com.talnemex.v3.items

import java.io.Serializable

/** Which content a screen or the player shows: its id and its kind. */
data class ContentIdentity(val id: String, val type: Type) : Serializable {
    /**
     * AudioItem maps these names onto PlayableContent.Type by name, so renaming AUDIOSHOW or
     * RADIO_STATION breaks that lookup.
     */
    enum class Type {
        CHANNEL, MOVIE, SERIES, EPISODE, EVENT, MATCH, NEWS, TRAILER, HIGHLIGHT, AUDIOSHOW, AUDIOSHOW_PART, RADIO_STATION
    }

    companion object {
        fun channel(id: String) = ContentIdentity(id, Type.CHANNEL)
        fun movie(id: String) = ContentIdentity(id, Type.MOVIE)
        fun series(id: String) = ContentIdentity(id, Type.SERIES)
        fun episode(id: String) = ContentIdentity(id, Type.EPISODE)
        fun event(id: String) = ContentIdentity(id, Type.EVENT)
        fun match(id: String) = ContentIdentity(id, Type.MATCH)
        fun news(id: String) = ContentIdentity(id, Type.NEWS)
    }
}
