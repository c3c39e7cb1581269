package com.talnemex.v3.items

import java.io.Serializable

/** A line of a guide: the channel (by [id]) and the event it airs now, once loaded. */
data class CurrentProgramLineItem(
    val id: String,
    val channelItem: ShortChannelItem?,
    val event: RawEventItem? = null
) : Serializable
