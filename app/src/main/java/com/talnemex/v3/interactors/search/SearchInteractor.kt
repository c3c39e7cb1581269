/*
 * Runs a search and either splits what it finds into one segment per content type or returns every
 * item of one type. Both paths share itemsOf, which maps the response's list for a type to the
 * items the lists show, and each call sends a new request.
 */
package com.talnemex.v3.interactors.search

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.dto.SearchDto
import com.talnemex.v3.items.AudioItem
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.RawEventItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesItem
import rx.Single
import java.util.Date

/** What a query finds: a segment each for the channels, movies, series, audio shows and events on air found, if any. */
class SearchInteractor : SingleInteractor<List<SearchResultSegmentItem>, String> {
    /**
     * Segments follow the declaration order of ContentByProductSegment.Type, and types with no
     * results are dropped, so a search that finds nothing gives an empty list.
     */
    override fun interact(params: String): Single<List<SearchResultSegmentItem>> = Api().search(params).map { found ->
        ContentByProductSegment.Type.values().mapNotNull { type -> segment(type, itemsOf(found, type)) }
    }

    /** All that [query] finds of [type]. */
    fun interactAll(query: String, type: ContentByProductSegment.Type): Single<List<Any>> =
        Api().search(query).map { itemsOf(it, type) }

    private fun itemsOf(found: SearchDto, type: ContentByProductSegment.Type): List<Any> = when (type) {
        ContentByProductSegment.Type.CHANNELS -> found.channels.orEmpty().map { OnAirChannelItem(ShortChannelItem.fromDto(it)) }
        ContentByProductSegment.Type.MOVIES -> found.movies.orEmpty().map(ShortMoviePreviewItem::fromDto)
        ContentByProductSegment.Type.SERIES -> found.series.orEmpty().map(ShortSeriesItem::fromDto)
        ContentByProductSegment.Type.AUDIOSHOWS -> found.audioshows.orEmpty().map { AudioItem.fromDto(it, ContentIdentity.Type.AUDIOSHOW) }
        // Each event is mapped with the current time, taken when the response is mapped.
        ContentByProductSegment.Type.ONLINE_EVENTS -> found.events.orEmpty().map {
            ProgramEventInfoItem.fromRaw(RawEventItem.fromDto(it), null, emptyList(), Date())
        }
    }

    /**
     * Null for no items, else the first SEGMENT_SIZE items and the full count: 23 movies give a
     * segment of 10 with a count of 23.
     */
    private fun segment(type: ContentByProductSegment.Type, items: List<Any>) =
        items.takeIf { it.isNotEmpty() }?.let { SearchResultSegmentItem(type, it.take(SEGMENT_SIZE), it.size) }

    companion object {
        /** How many items a segment shows; the rest are behind its "more". */
        private const val SEGMENT_SIZE = 10
    }
}
