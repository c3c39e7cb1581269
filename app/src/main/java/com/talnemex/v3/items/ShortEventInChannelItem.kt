package com.talnemex.v3.items

import java.io.Serializable
import java.util.Date

/** The event a channel airs, as the channel's list item shows it. */
data class ShortEventInChannelItem(
    val id: String,
    val name: String,
    val startTime: Date,
    val endTime: Date
) : Serializable
