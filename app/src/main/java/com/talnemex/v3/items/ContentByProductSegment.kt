/*
 * Describes one search-result segment: the matched items of one content type within one product,
 * with a paging flag and a total count. The name, computed once at construction, is the type's
 * localized header with the count filled in.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.lib.R

import java.io.Serializable
import java.util.Locale

data class ContentByProductSegment(
    val product: NamedItem,
    override val items: List<Any>,
    override val hasMoreItems: Boolean,
    val type: Type,
    val totalCount: Int
) : SegmentItem, Serializable {
    /**
     * Joins the product id and the type key, e.g. "p1" with MOVIES gives "p1movies".
     */
    override val id = product.id + type.key

    enum class Type(val key: String) {
        CHANNELS("channels"),
        MOVIES("movies"),
        SERIES("series"),
        AUDIOSHOWS("audioshows"),
        ONLINE_EVENTS("events")
    }

    /**
     * Null when TvApplication.instance is null; the count is passed as the string's format
     * argument.
     */
    override val name: String? =
            TvApplication.instance?.getString(
                    when (type) {
                        Type.CHANNELS -> R.string.search_header_channels
                        Type.MOVIES -> R.string.search_header_movies
                        Type.SERIES -> R.string.search_header_series
                        Type.AUDIOSHOWS -> R.string.search_header_audioshows
                        Type.ONLINE_EVENTS -> R.string.search_header_events
                    }, String.format(Locale.getDefault(), "%d", totalCount))
}
