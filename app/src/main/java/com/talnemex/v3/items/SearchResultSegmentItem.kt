package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import java.io.Serializable
import java.util.Locale

/** The channels, movies, series, audio shows or events on air that a search found; the segment shows the first of them. */
data class SearchResultSegmentItem(
    val type: ContentByProductSegment.Type,
    override val items: List<Any>,
    val totalCount: Int
) : SegmentItem, Serializable {
    override val id = type.key
    override val hasMoreItems: Boolean
        get() = totalCount > items.size

    override val name: String = TvApplication.instance.getString(
        when (type) {
            ContentByProductSegment.Type.CHANNELS -> R.string.search_header_channels
            ContentByProductSegment.Type.MOVIES -> R.string.search_header_movies
            ContentByProductSegment.Type.SERIES -> R.string.search_header_series
            ContentByProductSegment.Type.AUDIOSHOWS -> R.string.search_header_audioshows
            ContentByProductSegment.Type.ONLINE_EVENTS -> R.string.search_header_events
        }, String.format(Locale.getDefault(), "%d", totalCount))
}
