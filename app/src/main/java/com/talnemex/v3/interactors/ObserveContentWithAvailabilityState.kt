/*
 * Turns a chosen content identity into a live stream of player-screen states, each pairing loaded
 * content with its watch availability and playable info. A BehaviorSubject holds the current
 * identity, and observeState rebuilds the whole pipeline whenever setContent pushes a different
 * value. For each identity the content is loaded, loaded again when sign-in changes, reported to
 * analytics, then combined, according to its kind, with streams of favourites, votes, downloads,
 * reminders, watch progress or item updates. Errors fall back to loading, offline-waiting or
 * unavailable states.
 */
package com.talnemex.v3.interactors

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.api.Ntp
import com.talnemex.api.OfflineError
import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.Log
import com.talnemex.utils.OfflineModeManager
import com.talnemex.utils.UserChangeNotifier
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.MoviesVotesManager
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.entities.SeriesVotesManager
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.WithPlayableContentInfo
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

class ObserveContentWithAvailabilityState(initialContent: ContentIdentity? = null) {
    private val observeWatchAvailability = ObserveWatchAvailabilityStateInteractor()
    private val moviesFavoritesManager = MoviesFavoritesManager
    private val channelsFavoritesManager = ChannelsFavoritesManager
    private val moviesVotesManager = MoviesVotesManager
    private val seriesVotesManager = SeriesVotesManager
    private val context = TvApplication.getInstance()
    private val ntp: Ntp = Ntp.getInstance(context)

    private val itemsUpdater = ItemsUpdater()

    /**
     * A BehaviorSubject replays its latest identity to each new subscriber, so observeState picks
     * up content set before subscription; a null initial value yields the unavailable state.
     */
    private val contentSubject = BehaviorSubject.create<ContentIdentity?>(initialContent)

    /**
     * distinctUntilChanged keeps a repeated identical identity from restarting the load, and
     * switchMap drops the previous identity's pipeline when a new one arrives.
     */
    fun observeState(): Observable<ContentWithAvailabilityState> =
            contentSubject
                    .distinctUntilChanged()
                    .switchMap { content ->
                        if (content != null) {
                            observeScreenState(content)
                                    .onErrorResumeNext {
                                        // Clearing the subject moves the outer switchMap to the
                                        // null branch, so the screen falls to the unavailable
                                        // state; setting the same identity again afterwards
                                        // reloads it, because null in between counts as a change.
                                        setContent(null)
                                        Observable.just(ContentWithAvailabilityState.createLoading(content))
                                    }
                        } else {
                            Observable.just(ContentWithAvailabilityState.createUnavailable())
                        }
                    }

    /**
     * The progress is kept by LoadPlayerScreenContentInteractor, not by this instance.
     */
    fun setPlayerProgress(playerProgress: PlayerProgress) {
        LoadPlayerScreenContentInteractor.setPlayerProgress(playerProgress)
    }

    internal fun observeScreenState(content: ContentIdentity): Observable<ContentWithAvailabilityState> {
        // Loaded again, as that user, when a user signs in or out while the page is open; the page
        // stays as it is until the new answer comes.
        val reloads = UserChangeNotifier.getInstance().observeUserAuthorized().distinctUntilChanged().skip(1)
            .map { LoadPlayerScreenContentInteractor.load(content).filter { it !is PlayerContent.Loading } }
        // switchOnNext follows only the newest load, so a reload started by a user change cancels
        // the one before it; the first load keeps its Loading emissions, unlike the reloads.
        return Observable.switchOnNext(reloads.startWith(LoadPlayerScreenContentInteractor.load(content)))
            .doOnNext { sendPageAnalytics(it) }
            .observeOn(Schedulers.computation())
            .switchMap { playerContent ->
                observeStateByContent(playerContent)
            }
            .onErrorResumeNext {
                // Rethrown so the error reaches observeState, which resets the content to null.
                if (it is OfflineError) {
                    Log.e(this, it)
                    throw it
                }
                // When offline, the Offline state is shown first; observeOffline values pass the
                // filter only when false, and distinctUntilChanged then lets just the first one
                // through, so one return online rebuilds the screen by calling this method again.
                if (OfflineModeManager.isOffline()) {
                    OfflineModeManager.observeOffline()
                        .filter { !it }
                        .distinctUntilChanged()
                        .switchMap { observeScreenState(content) }
                        .startWith(ContentWithAvailabilityState(WatchAvailabilityState.Unavailable(), PlayerContent.Offline, null))
                } else {
                    // Any other error while online ends the stream with a single Unavailable
                    // state.
                    Observable.just(ContentWithAvailabilityState(WatchAvailabilityState.Unavailable(), PlayerContent.Unavailable, null))
                }
            }
    }

    /**
     * Runs for every loaded value, reloads included, before the switch to the computation
     * scheduler; Match and Event report an id, the other kinds a slug, and unlisted kinds send
     * nothing.
     */
    private fun sendPageAnalytics(content: PlayerContent<*>) {
        when (content) {
            is PlayerContent.Channel -> AnalyticsManager.showChannel(content.item.info.slug)
            is PlayerContent.Movie -> AnalyticsManager.showMovie(content.item.info.slug)
            is PlayerContent.Event -> AnalyticsManager.showCatchup(content.item.info.id)
            is PlayerContent.Series -> AnalyticsManager.showSeries(content.item.info.slug)
            is PlayerContent.Match -> AnalyticsManager.showMatch(content.item.id)
            is PlayerContent.News -> AnalyticsManager.showNews(content.item.slug)
            else -> Unit
        }
    }

    private fun observeStateByContent(playerContent: PlayerContent<*>): Observable<ContentWithAvailabilityState> {
        val playableInfo = (playerContent.content as? WithPlayableContentInfo)?.playableInfo
        // Without playable info, Loading content gets a Loading availability and anything else
        // Unavailable, each emitted once.
        val availabilityObservable = playableInfo?.let { observeWatchAvailability.interact(it) }
                ?: if (playerContent is PlayerContent.Loading) Observable.just(WatchAvailabilityState.Loading) else Observable.just(WatchAvailabilityState.Unavailable())
        // combineLatest emits only after both streams have produced a value, then again on each
        // change of either.
        return Observable.combineLatest(availabilityObservable, observeContentUpdatesIfNeeded(playerContent)) { availability, content ->
            ContentWithAvailabilityState(availability, content, playableInfo)
        }
    }

    /**
     * Unlisted kinds are passed through as a single unchanged emission.
     */
    private fun observeContentUpdatesIfNeeded(playerContent: PlayerContent<*>): Observable<PlayerContent<*>> =
            when (playerContent) {
                is PlayerContent.Movie -> observeMovieUpdates(playerContent)
                is PlayerContent.Channel -> updateChannel(playerContent)
                is PlayerContent.Event -> updateCatchup(playerContent)
                is PlayerContent.Series -> updateEpisodesProgress(playerContent)
                is PlayerContent.Match -> observeMatchUpdates(playerContent)
                else -> Observable.just(playerContent)
            }

    private fun observeMovieUpdates(movieContent: PlayerContent.Movie): Observable<PlayerContent<*>> {
        // Downloads are watched only when the item is downloadable and the feature is on;
        // otherwise the info stays null and the state is marked not downloadable. startWith(Unit)
        // reads the download info at once instead of waiting for the first change, and runBlocking
        // holds the emitting thread for each read.
        val isDownloadable = movieContent.item.info.downloadable && DownloadsManager.featureEnabled
        return Observable.combineLatest(
            if (isDownloadable) OnDownloadsChanged.observeChanges().startWith(Unit).map { runBlocking { DownloadsManager.getDownloadInfo(movieContent.item.id) } } else Observable.just(null),
            moviesFavoritesManager.observeFavoriteStatusById(movieContent.item.id),
            moviesVotesManager.observeVoteById(movieContent.item.id)
        ) { downloadInfo, isFavorite, vote -> movieContent.copy(movieContent.item.copy(isFavorite, vote), DownloadState(isDownloadable, downloadInfo)) }
    }

    /**
     * Each updated info from itemsUpdater replaces the match's info in a copy of the content.
     */
    private fun observeMatchUpdates(playerContent: PlayerContent.Match): Observable<PlayerContent<*>> = itemsUpdater
            .updateItem(playerContent.item.info)
            .map { playerContent.copy(playerContent.item.copy(info = it)) }

    private fun updateEpisodesProgress(seriesContent: PlayerContent.Series): Observable<PlayerContent<*>> {
        // Episode ids are gathered across all seasons; distinct keeps an id that appears twice
        // from being requested twice.
        val episodesIds = seriesContent.item.seasons.flatMap { it.episodes }.map { it.id }.distinct()
        return Observable.combineLatest(
            WatchProgressCache.observeProgresses(episodesIds),
            OnDownloadsChanged.observeChanges().startWith(Unit).map { runBlocking { DownloadsManager.getEpisodes(seriesContent.item.id).associate { it.id to it.info } } },
            seriesVotesManager.observeVoteById(seriesContent.item.id)
        ) { progresses, downloads, vote -> seriesContent.copy(seriesContent.item.copyWithEpisodesWatchAndDownloadInfo(progresses, downloads, vote)) }
    }

    private fun updateCatchup(eventContent: PlayerContent.Event): Observable<PlayerContent<*>> {
        // The shown event itself is checked along with the listed future events, keeping only
        // those still in the future.
        val futureEvents = (eventContent.item.futureEvents + eventContent.item.info)
            .filter { it.isFuture}

        // With nothing upcoming, for example a finished event and no later ones, the content is
        // emitted once and reminders are not watched.
        return if (futureEvents.isNotEmpty()) {
            RemindersManager.observeEventsIdsWithReminders(futureEvents)
                .map { updateEventWithReminders(eventContent, it) }
        } else {
            Observable.just(eventContent)
        }
    }

    private fun updateEventWithReminders(playerContent: PlayerContent.Event, eventsWithReminder: Set<String>): PlayerContent.Event {
        // One NTP-based time is taken per update, so the shown event and every future event are
        // retyped against the same moment.
        val currentTime = Date(ntp.currentTimeMillis)

        return playerContent.copy(
            item = playerContent.item.copy(
                info = playerContent.item.info.copyWithValidType(
                    date = currentTime,
                    hasReminder = eventsWithReminder.contains(playerContent.item.info.id)
                ),
                futureEvents = playerContent.item.futureEvents
                    .map {
                        it.copyWithValidType(
                            date = currentTime,
                            hasReminder = eventsWithReminder.contains(it.id)
                        )
                    }
            )
        )
    }

    private fun updateChannel(channelContent: PlayerContent.Channel): Observable<PlayerContent<*>> {
        val isFavorite = channelsFavoritesManager.observeFavoriteStatusById(channelContent.item.id)
        // An empty schedule becomes null, which leads to a single empty list instead of a timer.
        val eventsSchedule = channelContent.item.eventsByDay.takeIf { it.isNotEmpty() }

        val updatedEvents = if (eventsSchedule != null) {
            // Ticks once a minute so event types are recomputed against the current time
            val timer = Observable.timer(1, TimeUnit.MINUTES).map {}.repeat().startWith(Unit)

            // Reminders are watched only for events typed future when the content was loaded.
            val eventsWithReminders = eventsSchedule
                .flatMap { it.events }
                .filter { it.type == EventType.FUTURE || it.type == EventType.FUTURE_WITH_REMINDER }

            Observable.combineLatest(
                RemindersManager.observeEventsIdsWithReminders(eventsWithReminders),
                timer
            ) { updatedIds, _ ->
                val currentTime = Date(ntp.currentTimeMillis)
                // Every event of every day is retyped, not only the watched ones; hasReminder is
                // true when its id is in the latest reminder set.
                eventsSchedule.map { day -> day.copy(events = day.events.map { it.copyWithValidType(currentTime, updatedIds.contains(it.id)) }) }
            }
        } else {
            Observable.just<List<EventsByDay>>(listOf())
        }

        // Each favourite change or schedule update produces a new channel copy carrying both.
        return Observable.combineLatest(
            isFavorite,
            updatedEvents
        ) { isFavorite, eventsSchedule ->
            channelContent.copy(item = channelContent.item.copy(favorite = isFavorite, eventsByDay = eventsSchedule))
        }
    }

    /**
     * Pushing the same identity as the current one is ignored by observeState; pushing null shows
     * the unavailable state.
     */
    fun setContent(content: ContentIdentity?) {
        contentSubject.onNext(content)
    }
}
