package com.talnemex.v3.dto

import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesItem

/**
 * A channel, movie, series or episode as lists, blocks and search show it; [type] says which.
 * Property names are the JSON keys.
 */
class ContentDto(
    val id: String,
    val type: String?,
    val name: String?,
    val images: List<String>?,
    val catchup_period: Long?,
    val genres: List<String>?,
    val year: Int?,
    val series_id: String?
) {
    /** The list item of this content, or null for a type that lists don't show. */
    fun toItem(): Any? = when (type) {
        "channel" -> OnAirChannelItem(ShortChannelItem.fromDto(this))
        "movie" -> ShortMoviePosterItem.fromDto(this)
        "series" -> ShortSeriesItem.fromDto(this)
        else -> null
    }
}
