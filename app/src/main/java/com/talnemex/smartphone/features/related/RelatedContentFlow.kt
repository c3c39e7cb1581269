/*
 * Builds a stream of related-content states for what the player is showing, which can be a
 * channel, event, movie or series. Callers push the current content and scroll position through
 * onContentChanged and onScrolledToItem. asFlow restarts the matching loader each time distinct
 * content arrives and cancels the previous loader. Each loader turns an Rx source from caches or
 * an interactor into a Flow that yields a titled list. Failures and empty lists become None, and
 * None is also emitted first for every new content.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedAllChannelsCache
import com.talnemex.cache.LastLoadedRelatedEventsCache
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.params.PaginationWithFiltersParams
import java.util.Date
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest

@ExperimentalCoroutinesApi
class RelatedContentFlow {
    /**
     * Conflated and seeded with null, so a new collector of asFlow starts from the latest content,
     * and null resolves to None.
     */
    private val currentContent = ConflatedBroadcastChannel<PlayerContent<*>?>(null)
    /**
     * The channel and movie loaders share this one updater.
     */
    private val itemsUpdater = ItemsUpdater(true)
    /**
     * Positions are not replayed to later subscribers, so a position offered before the channel
     * list is collected is lost, which is why relatedChannelsFlow seeds its own start position.
     */
    private val currentVisiblePosition = BroadcastChannel<Int>(1)

    /**
     * Supplies the current time used to retype related events.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    fun asFlow(): Flow<RelatedContentState> {
        return currentContent
            .asFlow()
            .distinctUntilChanged()
            .transformLatest { content ->
                val flow = loadRelatedItemsByContent(content)
                    .catch { emit(RelatedContentState.None) }
                    .map { state -> if (state is RelatedContentState.Content && state.items.isEmpty()) RelatedContentState.None else state }
                    .onStart { emit(RelatedContentState.None) }
                emitAll(flow)
            }
    }

    /**
     * A null content or an unmatched subtype yields null from the when, and the Elvis operator
     * turns that into a single None.
     */
    private fun loadRelatedItemsByContent(content: PlayerContent<*>?): Flow<RelatedContentState> =
        when (content) {
            is PlayerContent.Channel -> relatedChannelsFlow(content)
            is PlayerContent.Event -> relatedEventsFlow(content.item.info.channelId)
            is PlayerContent.Movie -> relatedMoviesFlow(content.item.info.genreIds.toSet())
            is PlayerContent.Series -> relatedSeriesFlow(content)
            else -> null
        } ?: flowOf(RelatedContentState.None)

    private fun relatedEventsFlow(channelId: String): Flow<RelatedContentState.Content> {
        return LastLoadedRelatedEventsCache.get(channelId)
            .map { events ->
                val date = Date(ntp.currentTimeMillis)
                events
                    .map { it.copyWithValidType(date).info }
                    .let {
                        RelatedContentState.Content(
                            it,
                            TvApplication.instance.getString(R.string.other_programs)
                        )
                    }
            }
            .toObservable()
            .toFlow()
    }

    private fun relatedSeriesFlow(content: PlayerContent.Series): Flow<RelatedContentState> {
        val id = content.item.id
        return LastLoadedSeriesDetailsCache
            .get(id)
            .flatMapObservable { seasonsChunk ->
                val episodes = seasonsChunk?.seasons?.flatMap { it.episodes }.orEmpty()
                // The index -1 becomes null. For example, if the selected episode id is not in the
                // list, every progress update maps to None.
                val currentPosition = episodes.indexOfFirst { it.id == content.item.selectedEpisodeId }.takeIf { it >= 0 }
                val episodeIds = episodes.map { it.id }
                // Progress is observed for all episode ids, and each progress update rebuilds the
                // whole list.
                WatchProgressCache
                    .observeProgresses(episodeIds)
                    .map { watchProgressMap ->
                        if (currentPosition != null) {
                            val episodesWithProgress = episodes.map { item ->
                                item.copy(watchProgress = watchProgressMap[item.id] ?: 0)
                            }
                            RelatedContentState.Content(
                                episodesWithProgress,
                                TvApplication.instance.getString(R.string.recommended)
                            )
                        } else RelatedContentState.None
                    }
            }
            .toFlow()
    }

    private fun relatedChannelsFlow(channel: PlayerContent.Channel): Flow<RelatedContentState.Content> {
        // Each change to the favorite ids reloads the full channel list through switchMap, which
        // drops the previous load.
        return ChannelsFavoritesManager
            .observeFavoriteIds()
            .switchMap { LastLoadedAllChannelsCache.get(it).toObservable() }
            .toFlow()
            .transformLatest { channels ->
                emitAll(
                    currentVisiblePosition
                        .asFlow()
                        // start from the current channel's position, or the top if it is not in the list
                        .onStart { emit(channels.indexOfFirst { it.id == channel.item.id }.coerceAtLeast(0)) }
                        .distinctUntilChanged()
                        .transformLatest { position ->
                            emitAll(itemsUpdater.updateItemsNearPosition(channels, position).toFlow())
                        }
                )
            }
            .map { items ->
                RelatedContentState.Content(
                    items,
                    TvApplication.instance.getString(R.string.channels)
                )
            }
    }

    private fun relatedMoviesFlow(movieGenres: Set<String>): Flow<RelatedContentState.Content> {
        // Movies are requested with a filter on the current movie's genres, and each result list
        // is passed through the shared updater.
        return GetMoviesInteractor()
            .interact(
                conditions = PaginationWithFiltersParams(
                    filters = ContentFilters(
                        genres = movieGenres
                    )
                )
            )
            .toObservable()
            .map { it.items }
            .switchMap { items -> itemsUpdater.updateItems(items) }
            .map { items ->
                RelatedContentState.Content(
                    items,
                    TvApplication.instance.resources.getString(R.string.recommended)
                )
            }
            .toFlow()
    }


    fun onContentChanged(content: PlayerContent<*>?) {
        // On the conflated channel, this replaces any value not yet read by collectors.
        currentContent.offer(content)
    }

    fun onScrolledToItem(position: Int) {
        // The position reaches only the channel-list collectors that are active at that moment.
        currentVisiblePosition.offer(position)
    }
}
