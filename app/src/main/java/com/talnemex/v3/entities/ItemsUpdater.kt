/*
 * Adds live state to display items: favorite flags for channels and movies, the current EPG event
 * for on-air channels, reminder flags for program events and a stream URL for one channel. Each
 * public method builds five observables from the given items and joins them with combineLatest.
 * After every source has emitted once, each later emission from any source runs fillItem over the
 * items again and emits new copies. fillItem picks its change by item type and recurses into
 * segment containers. The range methods update only a slice and write the results back into a copy
 * of the full list.
 */
package com.talnemex.v3.entities

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.CollectionWithItems
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MatchesSegmentItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortEventInChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import java.util.Date
import rx.Observable
import rx.functions.Func5

/**
 * If updateFavorites is false, both favorite sources emit one empty set, so every favorite flag
 * comes out false. observeStreamUrl emits pairs of channel id and URL; if it is null, a single
 * null is used instead.
 */
class ItemsUpdater(
    private val updateFavorites: Boolean = true,
    private val observeStreamUrl: Observable<Pair<String, String>>? = null
) {

    /**
     * The NTP clock supplies the time that fillItem passes to copyWithValidType.
     */
    private val ntp = Ntp.getInstance(TvApplication.instance)

    /**
     * Each cache is given a favorites manager and the item classes listed with it;
     * observeFavoritesIfNeeded hands it the items being updated.
     */
    private val channelsFavoritesCache = FavoritesCache(ChannelsFavoritesManager, setOf(
        ShortChannelItem::class,
        OnAirChannelItem::class
    ))

    private val moviesFavoritesCache = FavoritesCache(MoviesFavoritesManager, setOf(
        ShortMoviePreviewItem::class,
        ShortMoviePosterItem::class
    ))

    /**
     * combineLatest waits for a first value from all five sources, so nothing is emitted until
     * favorites, events, reminders and stream URL have each produced one.
     */
    fun <T : Any> updateItems(items: List<T>): Observable<List<T>> {
        val favoritesChannelsItems = observeFavoritesIfNeeded(channelsFavoritesCache, items)
        val favoritesMoviesItems = observeFavoritesIfNeeded(moviesFavoritesCache, items)
        val currentEvents = observeCurrentEventsLoading(items)
        val eventsWithReminders = observeEventsIdsWithReminders(items)
        // Observable.just(null) emits once, so combineLatest still gets a value from all five
        // sources when no stream observable was given.
        val streamUrl = observeStreamUrl ?: Observable.just(null)

        return Observable.combineLatest(
            favoritesChannelsItems,
            favoritesMoviesItems,
            currentEvents,
            eventsWithReminders,
            streamUrl,
            Func5 { favChannels: Set<String>,
                    favMovies: Set<String>,
                    epgInfo: Map<String, EpgInfo>,
                    eventsWithReminders: Set<String>,
                    streamUrlToSet: Pair<String, String>? ->
                items.map {
                    fillItem(
                        item = it,
                        favoriteChannels = favChannels,
                        favoriteMovies = favMovies,
                        currentEvents = epgInfo,
                        eventsWithRemindersIds = eventsWithReminders,
                        streamUrl = streamUrlToSet
                    )
                }
            }
        )
    }

    /**
     * Both ends of the range are inclusive: position 10, count 20 gives indices 0..20 (21 items).
     * Position 3 gives -7..13, and the negative indices are dropped later. Count 5 gives 5/2 = 2,
     * so position 10 covers 8..12.
     */
    fun <T : Any> updateItemsNearPosition(items: List<T>, position: Int, count: Int = 20): Observable<List<T>> =
        updateItemsInRange(items, (position - count / 2)..(position + count / 2))

    fun <T : Any> updateItemsInRange(items: List<T>, indices: Iterable<Int>): Observable<List<T>> {
        // Out-of-range and repeated indices are removed so that the sliced list and the write-back
        // positions stay in step.
        val distinctIndices = indices
            .filter { i -> items.size > i && i >= 0 }
            .distinct()
        // Updated items are written back at their original positions in a copy of the full list
        return updateItems(items.slice(distinctIndices))
            .map { updated ->
                items.toMutableList().apply {
                    // slice keeps the order of distinctIndices, so updated[i] belongs at
                    // distinctIndices[i]. For example, with indices [3, 4, 5], updated[0] goes to
                    // position 3. Items outside the range stay as they were passed in.
                    updated.forEachIndexed { valueIndex, item ->
                        set(index = distinctIndices[valueIndex], element = item)
                    }
                }
            }
    }

    /**
     * Same sources as updateItems, built from a one-item list, but each emission is the single
     * filled item rather than a list.
     */
    fun <T : Any> updateItem(item: T): Observable<T> {
        val listWithSingleItem = listOf(item)
        val favoritesChannelsItems = observeFavoritesIfNeeded(channelsFavoritesCache, listWithSingleItem)
        val favoritesMoviesItems = observeFavoritesIfNeeded(moviesFavoritesCache, listWithSingleItem)
        val currentEvents = observeCurrentEventsLoading(listWithSingleItem)
        val eventsWithReminders = observeEventsIdsWithReminders(listWithSingleItem)
        val streamUrl = observeStreamUrl ?: Observable.just(null)
        return Observable.combineLatest(
            favoritesChannelsItems,
            favoritesMoviesItems,
            currentEvents,
            eventsWithReminders,
            streamUrl,
            Func5 { favChannels: Set<String>,
                    favMovies: Set<String>,
                    epgInfo: Map<String, EpgInfo>,
                    eventsWithReminders: Set<String>,
                    streamUrlToSet: Pair<String, String>? ->
                fillItem(
                    item = item,
                    favoriteChannels = favChannels,
                    favoriteMovies = favMovies,
                    currentEvents = epgInfo,
                    eventsWithRemindersIds = eventsWithReminders,
                    streamUrl = streamUrlToSet
                )
            }
        )
    }

    /**
     * Item types not listed are returned unchanged. The result is cast to T without a check, which
     * relies on each copy returning the same class as its input.
     */
    private fun <T : Any> fillItem(
        item: T,
        favoriteChannels: Set<String>,
        favoriteMovies: Set<String>,
        currentEvents: Map<String, EpgInfo>,
        eventsWithRemindersIds: Set<String>,
        streamUrl: Pair<String, String>?
    ): T {
        // The NTP time is read again on every call, including the recursive calls for segment
        // children.
        val currentTimeUtc = ntp.currentTimeMillis
        val currentTime = Date(currentTimeUtc)
        return when (item) {
            is ShortChannelItem -> item.copy(isFavorite = favoriteChannels.contains(item.id))
            is OnAirChannelItem -> {
                // currentEvents is keyed by channel id. nextEvent is set only for an
                // EpgInfo.Loaded entry, and isError only for Unavailable. A missing entry gives a
                // null nextEvent and isError false. streamUrl is kept only when the pair's first
                // value equals this channel's id; otherwise it is null.
                val currentEvent = currentEvents[item.id]
                item.copy(
                    channel = item.channel.copy(isFavorite = favoriteChannels.contains(item.id)),
                    nextEvent = (currentEvent as? EpgInfo.Loaded)?.event?.let {
                        ShortEventInChannelItem(
                            id = it.id,
                            name = it.name,
                            startTime = it.startAt,
                            endTime = it.endAt
                        )
                    },
                    isError = currentEvent == EpgInfo.Unavailable,
                    streamUrl = streamUrl?.second.takeIf { item.id == streamUrl?.first }
                )
            }
            is ProgramEventItem ->
                item.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.id))
            is CurrentProgramLineItem -> {
                // The favorite check uses this line item's id, not the channel item's id. A null
                // channelItem stays null, and event is null unless the entry is Loaded.
                val currentEvent = currentEvents[item.id]
                item.copy(
                    channelItem = item.channelItem?.copy(
                        isFavorite = favoriteChannels.contains(item.id)
                    ),
                    event = (currentEvent as? EpgInfo.Loaded)?.event
                )
            }
            is ProgramEventInfoItem ->
                item.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.id))
            is MatchInfoItem -> item.copy(
                event = item.event?.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.event.id))
            )
            is ShortMoviePreviewItem -> item.copy(
                isFavorite = favoriteMovies.contains(item.id)
            )
            is ShortMoviePosterItem -> item.copy(
                isFavorite = favoriteMovies.contains(item.id)
            )
            is SearchResultSegmentItem -> item.copy(items = item.items.map {
                // Segment children are filled with the same sets and stream URL, so nested
                // channels, events and movies get the same treatment as top-level items.
                fillItem(
                    it,
                    favoriteChannels,
                    favoriteMovies,
                    currentEvents,
                    eventsWithRemindersIds,
                    streamUrl
                )
            })
            is ContentByProductSegment -> item.copy(items = item.items.map {
                fillItem(
                    it,
                    favoriteChannels,
                    favoriteMovies,
                    currentEvents,
                    eventsWithRemindersIds,
                    streamUrl
                )
            })
            is CollectionWithItems -> item.copy(items = item.items.map {
                fillItem(
                    it,
                    favoriteChannels,
                    favoriteMovies,
                    currentEvents,
                    eventsWithRemindersIds,
                    streamUrl
                )
            })
            is MatchesSegmentItem -> item.copy(
                items = item.items.map {
                    // MatchInfoItem children get their reminder flag through their own event, and
                    // a null event stays null.
                    fillItem(
                        it,
                        favoriteChannels,
                        favoriteMovies,
                        currentEvents,
                        eventsWithRemindersIds,
                        streamUrl
                    )
                }
            )
            else -> item
        } as T
    }


    /**
     * Skipping the cache here means favorites are never observed when updateFavorites is false.
     */
    private fun <T : Any> observeFavoritesIfNeeded(
        cache: FavoritesCache,
        items: List<T>
    ): Observable<Set<String>> =
        if (updateFavorites)
            cache.observeFavorites(items)
        else
            Observable.just(emptySet())

    /**
     * The ids include those found inside nested segments; distinct keeps each channel from being
     * requested twice.
     */
    private fun <T : Any> observeCurrentEventsLoading(items: List<T>): Observable<Map<String, EpgInfo>> {
        val channelsIds = findChannelsIds(items).distinct()

        return EventsManager.observeAndFetchCurrentEvents(channelsIds)
    }

    /**
     * If ItemsUpdaterSettings has no observeEventsReminders function, a single empty set is
     * emitted, so no item is marked as having a reminder. Segments are flattened only one level
     * here, unlike the recursion in findChannelsIds.
     */
    private fun <T : Any> observeEventsIdsWithReminders(items: List<T>): Observable<Set<String>> =
        ItemsUpdaterSettings
            .observeEventsReminders
            ?.invoke(
                items
                    .flatMap {
                        if (it is SegmentItem) it.items else listOf(it)
                    }
                    .mapNotNull {
                        // A MatchInfoItem with a null event adds nothing, because mapNotNull drops
                        // it.
                        when (it) {
                            is ProgramEventItem -> it.info
                            is ProgramEventInfoItem -> it
                            is MatchInfoItem -> it.event
                            else -> null
                        }
                    }
            )
            ?: Observable.just(emptySet())

    /**
     * Recurses through SegmentItem children at any depth. The list may contain duplicates, which
     * the caller removes.
     */
    private fun <T : Any> findChannelsIds(items: List<T>): List<String> {
        return items.flatMap {
            when (it) {
                is OnAirChannelItem -> listOf(it.id)
                is CurrentProgramLineItem -> listOf(it.id)
                is SegmentItem -> findChannelsIds(it.items)
                else -> emptyList()
            }
        }
    }
}
