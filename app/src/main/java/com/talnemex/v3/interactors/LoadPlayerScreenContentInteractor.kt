/*
 * Turns a ContentIdentity into a stream of PlayerContent states for the player screen, picking a
 * loader by content type. Movie, series, match and news paths map each cache-or-load result to
 * either Loading or a content variant. Channel and event paths, once details arrive, switch to EPG
 * observation and add programs still inside the timeshift window. That window depends on the
 * latest PlayerProgress pushed through setPlayerProgress, held in one BehaviorSubject shared by
 * all those subscriptions. Episode loading reuses the cached series when it holds the episode;
 * otherwise it fetches the series by episode and caches it.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedChannelProgramEventsCache
import com.talnemex.cache.LastLoadedEventDetailsCache
import com.talnemex.cache.LastLoadedMatchDetailsCache
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.cache.LastLoadedNewsDetailsCache
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * As a singleton object, its loaders, NTP clock and progress subject are shared by every caller
 * and every open subscription.
 */
object LoadPlayerScreenContentInteractor {
    private val api = Api()
    private val loadMovieDetails = LoadOrGetFromCacheInteractor(LastLoadedMovieDetailsCache)
    private val loadChannelDetails = LoadOrGetChannelDetailsInteractor()
    private val loadEventDetails = LoadOrGetFromCacheInteractor(LastLoadedEventDetailsCache)
    private val loadMatchDetails = LoadOrGetFromCacheInteractor(LastLoadedMatchDetailsCache)
    private val loadNewsDetails = LoadOrGetFromCacheInteractor(LastLoadedNewsDetailsCache)
    private val loadSeriesDetails = LoadOrGetFromCacheInteractor(LastLoadedSeriesDetailsCache)
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    private val observeChannelEventsByDay = ObserveChannelEventsByDaysInteractor()
    /**
     * BehaviorSubject replays the last progress to each new subscriber, so a stream subscribed
     * after setPlayerProgress still sees the current maxOffset. Before any value is pushed, the
     * window's combineLatest emits nothing, and only the startWith empty lists reach the screen.
     */
    private val playerProgressObservable = BehaviorSubject.create<PlayerProgress>()

    /**
     * Unsupported types throw synchronously when load is called, instead of returning an erroring
     * Observable, so callers must keep those types away from this method.
     */
    fun load(item: ContentIdentity): Observable<PlayerContent<*>> = when (item.type) {
        ContentIdentity.Type.MOVIE -> loadMovieContent(item)
        ContentIdentity.Type.SERIES -> loadSeriesContent(item)
        ContentIdentity.Type.EPISODE -> loadSeriesContentByEpisode(item)
        ContentIdentity.Type.EVENT -> loadEventContent(item)
        ContentIdentity.Type.CHANNEL -> loadChannelContent(item)
        ContentIdentity.Type.MATCH -> loadMatchContent(item)
        ContentIdentity.Type.NEWS -> loadNewsContent(item)
        ContentIdentity.Type.TRAILER,
        ContentIdentity.Type.HIGHLIGHT,
        ContentIdentity.Type.AUDIOSHOW,
        ContentIdentity.Type.AUDIOSHOW_PART,
        ContentIdentity.Type.RADIO_STATION -> throw IllegalStateException("Not supported here")
    }

    /**
     * May be called at any time. Each call feeds every active timeshift window, but the
     * distinctUntilChanged on maxOffset drops repeats, so only a changed offset recomputes
     * programs ahead of the next minute tick.
     */
    fun setPlayerProgress(playerProgress: PlayerProgress) {
        playerProgressObservable.onNext(playerProgress)
    }

    /**
     * Loading carries the requested identity so the screen can show a placeholder for it. Each
     * cache result maps one-to-one to a state, and the movie and match loaders below follow the
     * same pattern.
     */
    private fun loadNewsContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadNewsDetails.interact(content.id)
            .map { result ->
                when (result) {
                    is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerContent.Loading(content)
                    is LoadOrGetFromCacheInteractor.Result.Loaded -> PlayerContent.News(result.data)
                }
            }

    private fun loadMatchContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadMatchDetails.interact(content.id)
            .map { result ->
                when (result) {
                    is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerContent.Loading(content)
                    is LoadOrGetFromCacheInteractor.Result.Loaded -> PlayerContent.Match(result.data)
                }
            }

    private fun loadMovieContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadMovieDetails.interact(content.id)
            .map { result ->
                when (result) {
                    is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerContent.Loading(content)
                    is LoadOrGetFromCacheInteractor.Result.Loaded -> PlayerContent.Movie(result.data)
                }
            }

    // Re-evaluated every minute: past/current/catchup programs that still end inside the timeshift window
    private fun observeProgramsInTimeshiftWindow(listOfEventsByDay: List<EventsByDay>): Observable<List<ProgramEventItem>> =
        Observable.combineLatest(playerProgressObservable.map { if (it is PlayerProgress.Timeshift) it.maxOffset else 0 }.distinctUntilChanged(),
            Observable.interval(0, 1, TimeUnit.MINUTES),
            { timeshiftInterval, _ ->
                timeshiftInterval
            }
        ).map { timeShiftInterval ->
            if (timeShiftInterval > 0) {
                // The window cutoff and the event types below are both worked out from NTP time.
                // Example: maxOffset 7,200,000 ms at 12:00 keeps programs
                // ending at 10:00 or later.
                val currentTimeTamp = ntp.currentTimeMillis
                // Events that appear under more than one day are merged and de-duplicated. Each is
                // then retyped against current NTP time, so PAST, CURRENT and CATCHUP reflect the
                // moment of this tick rather than when the EPG was loaded.
                listOfEventsByDay.flatMap { it.events }.distinct()
                    .map { it.copyWithValidType(Date(ntp.currentTimeMillis)) }
                    .filter { (it.type == EventType.CATCHUP || it.type == EventType.CURRENT || it.type == EventType.PAST)
                            && it.endAt.time >= currentTimeTamp - timeShiftInterval }
            } else {
                // An offset of 0 yields an empty list, which clears the timeshift programs on the
                // channel or event. A non-Timeshift progress maps to 0 above.
                emptyList<ProgramEventItem>()
            }
        }.distinctUntilChanged()

    /**
     * switchMap drops the inner EPG subscription whenever a new details result arrives, for
     * example Loaded replacing Loading. Only the latest channel drives updates.
     */
    private fun loadChannelContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadChannelDetails.interact(content.id)
            .switchMap { result ->
                when (result) {
                    is LoadOrGetChannelDetailsInteractor.Result.Loading -> {
                        Observable.just<PlayerContent<*>>(PlayerContent.Loading(content))
                    }
                    is LoadOrGetChannelDetailsInteractor.Result.Loaded -> {
                        // Every later emission is a copy of this channel with EPG fields filled
                        // in, so base details stay fixed for the life of this inner stream.
                        val channel = result.data
                        // The bare channel is emitted first. Next it is emitted with eventsByDay
                        // and an empty timeshift list, then with window programs on each change.
                        // If EPG observation fails, the bare channel is emitted again and the
                        // stream completes instead of erroring.
                        observeChannelEventsByDay
                            .observe(channel.id)
                            .flatMapObservable { listOfEventsByDay ->
                                observeProgramsInTimeshiftWindow(listOfEventsByDay)
                                    .startWith(emptyList<ProgramEventItem>())
                                    .map { programs ->
                                        channel.copy(timeShiftEvents = programs, eventsByDay = listOfEventsByDay)
                                    }
                            }
                            .onErrorResumeNext { Observable.just(channel) }
                            .startWith(channel)
                            .map<PlayerContent<*>> { updatedChannel ->
                                PlayerContent.Channel(updatedChannel)
                            }
                    }
                }
            }

    private fun loadEventContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadEventDetails.interact(content.id)
            .switchMap { result ->
                when (result) {
                    is LoadOrGetFromCacheInteractor.Result.Loading -> {
                        Observable.just<PlayerContent<*>>(PlayerContent.Loading(content))
                    }
                    is LoadOrGetFromCacheInteractor.Result.Loaded -> {
                        // The event's type is worked out from NTP time once, at load; combined
                        // emissions below reuse this copy and do not retype it.
                        val event = result.data.copyWithValidType(Date(ntp.currentTimeMillis))
                        // The channel's catchup period, converted to whole days (0 when absent),
                        // is passed to the EPG observation. combineLatest waits for both sources,
                        // so until the program-events cache emits, only the plain event from
                        // startWith is shown. After that, catchups are the cached EPG events of
                        // type CATCHUP and futureEvents those flagged isFuture.
                        Observable.combineLatest(
                            observeChannelEventsByDay
                                .observe(
                                    event.info.channelId,
                                    event.info.info.catchupPeriod?.toTimeInterval(TimeUnit.DAYS)?.toInt()
                                        ?: 0,
                                    0
                                )
                                .flatMapObservable { listOfEventsByDay ->
                                    observeProgramsInTimeshiftWindow(listOfEventsByDay)
                                        .startWith(emptyList<ProgramEventItem>())
                                },
                            LastLoadedChannelProgramEventsCache
                                .get(
                                    LastLoadedChannelProgramEventsCache.Id(
                                        channelId = event.info.channelId,
                                        programId = event.info.programId
                                    )
                                )
                                .toObservable(),
                            { timeShiftPrograms, epgEvents ->
                                event.copy(
                                    timeShiftEvents = timeShiftPrograms,
                                    availableCatchups = epgEvents.filter { it.type == EventType.CATCHUP },
                                    futureEvents = epgEvents.filter { it.isFuture },
                                )
                            })
                            .startWith(event)
                            .map<PlayerContent<*>> { eventWithCatchup ->
                                PlayerContent.Event(eventWithCatchup)
                            }
                    }
                }
            }

    /**
     * No episode is selected here; the series is wrapped as loaded.
     */
    private fun loadSeriesContent(content: ContentIdentity): Observable<PlayerContent<*>> =
        loadSeriesDetails.interact(content.id)
            .map { result ->
                when (result) {
                    is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerContent.Loading(content)
                    is LoadOrGetFromCacheInteractor.Result.Loaded -> PlayerContent.Series(SeriesDetailsWithDownloads.from(result.data))
                }
            }

    /**
     * A cached series that contains the episode is emitted once, with that episode selected and no
     * Loading state. If no series is cached, or the cached one lacks the episode, the request goes
     * to the network.
     */
    private fun loadSeriesContentByEpisode(content: ContentIdentity): Observable<PlayerContent<*>> =
        LastLoadedSeriesDetailsCache.cached?.flatMapObservable {
            if (it.hasEpisode(content.id)) {
                Observable.just<PlayerContent<*>>(PlayerContent.Series(SeriesDetailsWithDownloads.from(it.copyWithSelectedEpisode(content.id))))
            } else {
                loadSeriesDetailsByEpisodeInternal(content)
            }
        } ?: loadSeriesDetailsByEpisodeInternal(content)

    /**
     * Emits Loading first, then the series with the episode selected. The series is stored in
     * LastLoadedSeriesDetailsCache before selection, so a later episode of the same series is
     * served from cache. A failed request reaches the subscriber as an error after Loading.
     */
    private fun loadSeriesDetailsByEpisodeInternal(content: ContentIdentity): Observable<PlayerContent<*>> =
        api.getSeriesDetailsByEpisode(content.id)
            .map { SeriesDetailsItem.fromDto(it.data) }
            .doOnSuccess { LastLoadedSeriesDetailsCache.put(it) }
            .map<PlayerContent<*>> { series -> PlayerContent.Series(SeriesDetailsWithDownloads.from(series.copyWithSelectedEpisode(content.id))) }
            .toObservable()
            .startWith(PlayerContent.Loading(content))
}
