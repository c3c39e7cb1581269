/*
 * Models what the player can show as a closed set of cases, each wrapping its payload in the
 * shared content property. Offline and Unavailable are singletons carrying Unit, while Loading
 * carries only the identity still being fetched.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads

/**
 * content holds the same object as each case's own field, so callers can read it without matching
 * on the case.
 */
sealed class PlayerContent<T : Any>(val content: T) {
    object Offline : PlayerContent<Unit>(Unit)
    object Unavailable : PlayerContent<Unit>(Unit)
    data class Loading(val identity: ContentIdentity) : PlayerContent<ContentIdentity>(identity)
    data class Channel(val item: ChannelDetailsItem) : PlayerContent<ChannelDetailsItem>(item)
    /**
     * Omitting downloadState gives a fresh default DownloadState.
     */
    data class Movie(val item: MovieDetailsItem, val downloadState: DownloadState = DownloadState()) : PlayerContent<MovieDetailsItem>(item)
    data class Match(val item: MatchDetailsItem) : PlayerContent<MatchDetailsItem>(item)
    data class Event(val item: EventDetailsItem) : PlayerContent<EventDetailsItem>(item)
    data class Series(val item: SeriesDetailsWithDownloads) : PlayerContent<SeriesDetailsWithDownloads>(item)
    data class News(val item: NewsDetailsItem) : PlayerContent<NewsDetailsItem>(item)
}
