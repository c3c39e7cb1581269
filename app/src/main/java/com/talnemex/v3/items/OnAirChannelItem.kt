package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/**
 * A channel with what it airs now: [nextEvent] once loaded, [isError] when it can't be; [streamUrl]
 * when the channel plays in the list.
 */
data class OnAirChannelItem(
    val channel: ShortChannelItem,
    val nextEvent: ShortEventInChannelItem? = null,
    val isError: Boolean = false,
    val streamUrl: String? = null
) : WithId, WithContentIdentity, Serializable {
    override val id: String
        get() = channel.id
    override val identity: ContentIdentity
        get() = ContentIdentity.channel(id)
}
