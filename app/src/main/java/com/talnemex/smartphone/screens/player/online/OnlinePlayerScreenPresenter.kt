/*
 * Drives the phone's online player screen, keeping the current content with its watch
 * availability, the player controller state, the screen status and the related-content list, and
 * rendering them together as one OnlinePlayerScreenState whenever any of them changes. showContent
 * hands a content identity to ObserveContentWithAvailabilityState, and that observer's emissions,
 * collected while a view is attached, go to onContentWithAvailabilityStateChanged. That handler
 * feeds the player, the related-content flow and the pending autoplay. Player state events also
 * refresh the UI and report progress back to the observer. Reminders, votes and downloads run for
 * the presenter's whole lifetime, favorites only while a view is attached, and every purchase or
 * rent navigation first passes the PIN validator child presenter.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.app.TvApplication
import com.talnemex.cache.ProfileCache
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.features.player.related.ContentSwitchHelper
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.OnDownloadError
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityIsSetPreference
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.features.related.RelatedContentFlow
import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.items.Option
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.state.ScreenStatus
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.utils.HomeScreenLinkCreator
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.MoviesVotesManager
import com.talnemex.v3.entities.SeriesVotesManager
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.ObserveContentWithAvailabilityState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.presenter.PinCodeValidatorPresenter
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.consumeEach
import com.talnemex.smartphone.screens.player.online.deleteMovieDownload as deleteMovieDownloadAction
import com.talnemex.smartphone.screens.player.online.downloadMovie as downloadMovieAction
import com.talnemex.smartphone.screens.player.online.pauseMovieDownload as pauseMovieDownloadAction
import com.talnemex.smartphone.screens.player.online.renewMovieDownload as renewMovieDownloadAction
import com.talnemex.smartphone.screens.player.online.resumeMovieDownload as resumeMovieDownloadAction
import com.talnemex.smartphone.screens.player.online.showProductDetails as showProductDetailsAction

/**
 * contentIdentity becomes the observer's initial content, and canShowAds is only forwarded to the
 * PlayerController.
 */
class OnlinePlayerScreenPresenter(
    contentIdentity: ContentIdentity?,
    canShowAds: Boolean
) :
    MvpPresenter<OnlinePlayerScreen.View>(),
    OnlinePlayerScreen.Presenter {

    /**
     * These four menu options are built once, with strings resolved from the application instance.
     * The additionalOptions lambda below picks, on each call, which of them apply to the current
     * content.
     */
    private val shareOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.menu_share),
        onClick = ::showShareDialog,
        icon = R.drawable.ic_share
    )

    private val addToFavoritesOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.favorites_add),
        onClick = ::addToFavorites,
        icon = R.drawable.ic_favorite_add
    )

    private val removeFavoriteOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.favorites_remove),
        onClick = ::removeFromFavorites,
        icon = R.drawable.ic_favorite_remove
    )

    private val addToHomeScreenOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.to_home_screen),
        onClick = ::addShortcutToHomeScreen,
        icon = R.drawable.ic_add_to_home_screen
    )

    /**
     * It is told about content changes and scroll positions from this presenter, and its flow is
     * collected through RelatedContentCollector while a view is attached.
     */
    internal val relatedContentFlow = RelatedContentFlow()

    /**
     * Stays None until the related flow delivers something, and while it is not Content, next and
     * previous switching does nothing.
     */
    private var relatedContentState: RelatedContentState = RelatedContentState.None

    /**
     * The stream loader clears the StreamLoader cache and then loads without cache, so every
     * playback start fetches a fresh stream. Both playback completion and the explicit next action
     * move to the next related item.
     */
    override val player = PlayerController(
        taskExecutor = taskExecutor,
        loadStream = { content, forChromecast ->
            StreamLoader.clearCache()
            streamLoader.loadByContentNoCache(content, forChromecast).await()
        },
        createEventListeners = playerListenersProvider,
        canChromecast = true,
        isHudSupported = true,
        onPlaybackComplete = ::switchToNextContent,
        switchToNext = ::switchToNextContent,
        switchToPrevious = ::switchToPreviousContent,
        canShowAds = canShowAds,
        additionalOptions = {
            listOfNotNull(
                shareOption.takeIf {
                    // Share appears only when the content has a share message. Favorites options
                    // appear only for movies and channels, because isFavorites is null for other
                    // kinds, and the home screen shortcut appears only for channels.
                    getShareMessage(contentWithAvailabilityState.content) != null
                },
                addToFavoritesOption.takeIf { isFavorites() == false },
                removeFavoriteOption.takeIf { isFavorites() == true },
                addToHomeScreenOption.takeIf { contentWithAvailabilityState.content is PlayerContent.Channel }
            )
        },
        showHudAfterPermission = { view?.showHUDAfterPermission() },
        showToast = ::showToast
    )

    /**
     * awaitCancellation never returns normally, so the finally block runs only when the
     * presenter's scope is cancelled. This block must follow the player declaration because it
     * reads player.
     */
    init {
        // The player's media session ends with the presenter.
        runWhilePresenterAlive { try { awaitCancellation() } finally { player.mediaSession.release() } }
    }

    private val switchContentHelper = ContentSwitchHelper(::switchToRelatedContent)

    private val streamLoader = StreamLoader()
    private val addReminder = AddReminderInteractor()
    private val deleteReminder = DeleteReminderInteractor()
    /**
     * Starts from the constructor's contentIdentity, and setContent later replaces what it
     * observes.
     */
    private val observeContentWithAvailabilityState = ObserveContentWithAvailabilityState(contentIdentity)
    /**
     * Bound as a child through pinCodeValidatorLookup. It gates PIN-protected playback and every
     * purchase, rent and season navigation.
     */
    internal val pinCodeValidator: PinCodeValidatorPresenter = bindChildTo(PinCodeValidatorPresenter(), pinCodeValidatorLookup)
    /**
     * Set by showContent, and cleared once playback is started or the PIN path is taken. While it
     * is true, each relevant availability change and each view attach retries playIfReady.
     */
    private var autoplayRequired: Boolean = false
    /**
     * Unavailable until showContent puts a loading state here or the observer emits.
     */
    private var contentWithAvailabilityState = ContentWithAvailabilityState.createUnavailable()
    /**
     * HIDDEN until showContent or onMaximized runs, and onPlayerDismissed puts it back.
     */
    private var screenStatus = ScreenStatus.HIDDEN
    private var playerControllerState: PlayerControllerState = PlayerControllerState.InitialLoading
    /**
     * Only matters when the content is an Event, where it selects the BACK navigation mode.
     */
    private var backToParent = false
    /**
     * Recomputed only inside updateUiState while a view exists, so handleBack reads the last
     * rendered value.
     */
    private var navigationButtonMode = NavigationButtonMode.CLOSE

    @OptIn(InternalCoroutinesApi::class)
    override fun onViewAttached() {
        super.onViewAttached()

        player.onViewAttached()

        runWhileViewAttached(observeContentWithAvailabilityState.observeState().toTask(onSuccess = { onContentWithAvailabilityStateChanged(it) }))
        runWhileViewAttached(OnDownloadError.observeErrors().toTask(onSuccess = {
            withView(ShowDownloadErrorAction(it))
        }))
        // Related-content state reaches the presenter only through this collector, and only while
        // a view is attached.
        runWhileViewAttached {
            relatedContentFlow.asFlow().collect(RelatedContentCollector(this@OnlinePlayerScreenPresenter))
        }
        // The progress reported here is read from playerControllerState before it is overwritten,
        // so it comes from the previous state. For example, when states A then B arrive, receiving
        // B sends A's Timeshift or other progress.
        runWhileViewAttached(
            block = {
                player.observeState().consumeEach { newState ->
                    newState.let { state ->
                        (playerControllerState as? PlayerControllerState.Playback)?.playback?.progress?.let { progress ->
                            observeContentWithAvailabilityState.setPlayerProgress(progress)
                        }
                        playerControllerState = state
                        updateUiState()
                    }
                }
            }
        )

        // An autoplay requested while no view was attached, or one that was not yet possible, is
        // retried on attach.
        if (autoplayRequired) {
            playIfReady()
        }

        // Control visibility is restored from screenStatus, and a HIDDEN screen leaves the
        // controls as they are.
        if (screenStatus == ScreenStatus.NORMAL) {
            player.tickleControls()
        } else if (screenStatus == ScreenStatus.MINIMIZED) {
            player.hideControls()
        }
    }

    /**
     * Stores the new related state and re-renders, and the next and previous switching reads the
     * stored value.
     */
    internal fun onRelatedContentChanged(relatedContent: RelatedContentState) {
        relatedContentState = relatedContent
        updateUiState()
    }

    override fun onViewDetached() {
        super.onViewDetached()

        player.onViewDetached()
    }

    /**
     * Returns a timeshift offset in milliseconds back from now, computed as each event's elapsed
     * time since its start. For events that started 3600 s, 1800 s and 600 s ago with progress
     * 2,000,000, FORWARD takes the first entry below 1,980,000, which is 1,800,000. BACKWARD takes
     * the last entry above 2,020,000, which is 3,600,000. If maxValue is 3,000,000, that result is
     * not below maxValue, so maxValue is returned instead. The 20-second margin stops a position
     * near an event start from picking that same event again.
     */
    private fun findEventStartPosition(
        timeshiftEvents: List<ProgramEventItem>,
        progress: Int,
        rewindDirection: RewindDirection,
        maxValue: Int
    ): Int {
        val now = System.currentTimeMillis()
        return if (timeshiftEvents.isNotEmpty()) {
            val startsAt = timeshiftEvents.map { now - it.startAt.time }
            val eventStartAt = if (rewindDirection == RewindDirection.FORWARD)
                startsAt.firstOrNull { it < progress - 20 * 1000 }
            else
                startsAt.lastOrNull { it > progress + 20 * 1000 }
            if (eventStartAt != null && eventStartAt.toInt() < maxValue) {
                eventStartAt.toInt()
            } else {
                // With no match, or a match beyond maxValue, forward goes to offset 0 and backward
                // goes to maxValue. An empty event list is handled the same way.
                if (rewindDirection == RewindDirection.FORWARD) 0 else maxValue
            }
        } else {
            if (rewindDirection == RewindDirection.FORWARD) 0 else maxValue
        }
    }

    /**
     * Acts only while the player state is Playback with Timeshift progress. In any other state the
     * call does nothing.
     */
    override fun seekToNearEvent(timeshiftEvents: List<ProgramEventItem>, direction: RewindDirection) {
        (playerControllerState as? PlayerControllerState.Playback)
            ?.playback?.progress
            ?.let { it as? PlayerProgress.Timeshift }
            ?.also { progress ->
                player.seekTo(
                    findEventStartPosition(
                        timeshiftEvents,
                        progress.offset,
                        direction,
                        progress.maxOffset
                    )
                )
            }
    }

    /**
     * Only movies and channels can be favorited, and the task is tied to the view, so detaching
     * the view cancels it.
     */
    override fun addToFavorites() {
        when (val content = contentWithAvailabilityState.content) {
            is PlayerContent.Movie -> runWhileViewAttached(
                MoviesFavoritesManager.addToFavorites(content.item.id).toTask()
            )
            is PlayerContent.Channel -> runWhileViewAttached(
                ChannelsFavoritesManager.addToFavorites(content.item.id).toTask()
            )
            else -> Unit
        }
    }

    override fun removeFromFavorites() {
        when (val content = contentWithAvailabilityState.content) {
            is PlayerContent.Movie -> runWhileViewAttached(
                MoviesFavoritesManager.removeFromFavorites(content.item.id).toTask()
            )
            is PlayerContent.Channel -> runWhileViewAttached(
                ChannelsFavoritesManager.removeFromFavorites(content.item.id).toTask()
            )
            else -> Unit
        }
    }

    /**
     * FUTURE events get a reminder and FUTURE_WITH_REMINDER events lose theirs. The task outlives
     * the view.
     */
    override fun toggleReminder(event: ProgramEventInfoItem) {
        when (event.type) {
            EventType.FUTURE -> runWhilePresenterAlive(
                addReminder.toTask(event)
            )
            EventType.FUTURE_WITH_REMINDER -> runWhilePresenterAlive(
                deleteReminder.toTask(event)
            )
            else -> Unit // do nothing
        }
    }

    override fun onEulaAccepted() {
        EulaAcceptedPreference.value = true
    }

    override fun onAdultCheckAccepted() {
        ProfileCache.setAdult(true)
    }

    override fun onAdultCheckDeclined() {
        ProfileCache.setAdult(false)
    }

    /**
     * Does nothing unless the content is ReadyToWatch. autoplayRequired is cleared first so that
     * later availability changes do not start playback a second time.
     */
    override fun playWithPinCheckIfNeeded() {
        contentWithAvailabilityState.watchAvailability
            .takeIf { it is WatchAvailabilityState.ReadyToWatch }
            ?.let { it as WatchAvailabilityState.ReadyToWatch }
            ?.also {
                autoplayRequired = false
                if (it.pinRequired) {
                    // playIfReady refuses content behind the PIN, which has just been entered.
                    pinCodeValidator.validatePin { player.loadStreamAndPlay() }
                } else {
                    playIfReady()
                }
            }
    }

    /**
     * Minimizing needs a normal screen with active playback. The Boolean result tells handleBack
     * whether the back press was consumed.
     */
    override fun minimize(): Boolean {
        if (screenStatus == ScreenStatus.NORMAL && playerControllerState is PlayerControllerState.Playback) {
            onMinimized()
            return true
        }

        return false
    }

    override fun close(): Boolean {
        if (screenStatus == ScreenStatus.NORMAL) {
            onPlayerDismissed()
            return true
        }

        return false
    }

    /**
     * For an Event, the observer switches to its channel and the function returns true from inside
     * the let. Any other content returns false.
     */
    override fun switchToParent(): Boolean {
        contentWithAvailabilityState
            .content
            ?.let {
                if (it is PlayerContent.Event) {
                    observeContentWithAvailabilityState.setContent(ContentIdentity.channel(it.item.info.channelId))
                    return true
                }
            }

        return false
    }

    /**
     * When a download quality is already set, the download starts at once. Otherwise the view
     * shows a quality picker that carries the action to run afterwards.
     */
    override fun downloadMovie(item: MovieDetailsItem) {
        when {
            DownloadQualityIsSetPreference.value ->
                runWhilePresenterAlive(block = {
                    downloadMovieAction(item)
                })
            else -> view?.showDownloadQualitySelection(DownloadMovieQualityAction(this, item))
        }
    }

    override fun pauseMovieDownload(item: MovieDetailsItem) {
        runWhilePresenterAlive {
            pauseMovieDownloadAction(item)
        }
    }

    override fun resumeMovieDownload(item: MovieDetailsItem) {
        runWhilePresenterAlive {
            resumeMovieDownloadAction(item)
        }
    }

    override fun deleteMovieDownload(item: MovieDetailsItem) {
        runWhilePresenterAlive {
            deleteMovieDownloadAction(item)
        }
    }

    override fun renewMovieDownload(item: MovieDetailsItem) {
        runWhilePresenterAlive {
            renewMovieDownloadAction(item)
        }
    }

    override fun onDownloadSeriesClick(item: SeriesDetailsWithDownloads) {
        view?.router?.showSeriesDownloadMode(item.id)
    }

    /**
     * options stays null unless availability is WithPurchases. The action is only built after the
     * PIN check passes.
     */
    override fun goToContentProducts() {
        contentWithAvailabilityState.playableContentInfo?.also { info ->
            val options = (contentWithAvailabilityState.watchAvailability as? WatchAvailabilityState.WithPurchases)?.options
            pinCodeValidator.validatePinIfRequiredForSecurity {
                GoToContentProductsAction(options, info, this)()
            }
        }
    }

    override fun goToContentRents() {
        contentWithAvailabilityState.playableContentInfo?.contentToPurchase?.also { content ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                GoToContentRentsAction(content, this)()
            }
        }
    }

    override fun goToContentPurchases() {
        contentWithAvailabilityState.playableContentInfo?.contentToPurchase?.also { content ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                GoToContentPurchasesAction(content, this)()
            }
        }
    }

    /**
     * Navigation happens only when the info, the content to purchase and the seasons to purchase
     * are all present.
     */
    override fun goToSeasonsPurchaseOptions() {
        val info = contentWithAvailabilityState.playableContentInfo
        val content = info?.contentToPurchase
        val seasons = info?.seasonsToPurchase
        if (info != null && content != null && seasons != null) {
            pinCodeValidator.validatePinIfRequiredForSecurity {
                GoToSeasonsPurchaseOptionsAction(seasons, content, info, this)()
            }
        }
    }

    /**
     * The mode's own action runs first, and close is the fallback when it returns false. For
     * example, MINIMIZE without playback makes minimize return false and falls to close, which
     * itself returns false unless the screen is NORMAL.
     */
    fun handleBack() =
        when (navigationButtonMode) {
            NavigationButtonMode.MINIMIZE -> minimize()
            NavigationButtonMode.BACK -> switchToParent()
            NavigationButtonMode.CLOSE -> close()
        } || close()

    /**
     * Returns null for content other than movies and channels, which hides both favorites options.
     */
    private fun isFavorites(): Boolean? = when (val content = contentWithAvailabilityState.content) {
        is PlayerContent.Movie -> content.item.favorite
        is PlayerContent.Channel -> content.item.favorite
        else -> null
    }

    /**
     * Work happens only when the new state differs from the stored one by equality.
     * playableContentInfo without content passes null to the player. Autoplay is retried only if
     * availability or playable info changed and autoplay is still pending. An analytics index is
     * sent for each distinct state.
     */
    private fun onContentWithAvailabilityStateChanged(state: ContentWithAvailabilityState) {
        val prevValue = contentWithAvailabilityState
        contentWithAvailabilityState = state
        if (prevValue != contentWithAvailabilityState) {
            relatedContentFlow.onContentChanged(contentWithAvailabilityState.content)
            updateUiState()

            player.setContent(state.playableContentInfo?.content)

            if ((prevValue.watchAvailability != state.watchAvailability ||
                prevValue.playableContentInfo != state.playableContentInfo) &&
                autoplayRequired
            ) {
                playIfReady()
            }
            AnalyticsManager.sendIndex(state.playableContentInfo?.content)
        }
    }

    private fun showShareDialog() {
        getShareMessage(contentWithAvailabilityState.content)?.also {
            view?.router?.share(it)
        }
    }

    /**
     * Votes toggle for movies and series only, and channels and events are ignored. voteDown
     * follows the same rule.
     */
    override fun voteUp() {
        contentWithAvailabilityState.content?.also {
            when (it) {
                is PlayerContent.Movie -> runWhilePresenterAlive(
                    MoviesVotesManager.toggleVoteUp(it.item.id).toTask()
                )
                is PlayerContent.Series -> runWhilePresenterAlive(
                    SeriesVotesManager.toggleVoteUp(it.item.id).toTask()
                )
                else -> Unit
            }
        }
    }

    override fun voteDown() {
        contentWithAvailabilityState.content?.also {
            when (it) {
                is PlayerContent.Movie -> runWhilePresenterAlive(
                    MoviesVotesManager.toggleVoteDown(it.item.id).toTask()
                )
                is PlayerContent.Series -> runWhilePresenterAlive(
                    SeriesVotesManager.toggleVoteDown(it.item.id).toTask()
                )
                else -> Unit
            }
        }
    }

    override fun showProductDetails(product: ProductItem) {
        runWhilePresenterAlive {
            showProductDetailsAction(product)
        }
    }

    /**
     * Hiding the controls alongside the status change keeps a minimized player without its
     * controls, and onMaximized shows them again.
     */
    override fun onMinimized() {
        screenStatus = ScreenStatus.MINIMIZED
        player.hideControls(true)
        updateUiState()
    }

    override fun onMaximized() {
        screenStatus = ScreenStatus.NORMAL
        player.tickleControls()
        updateUiState()
    }

    /**
     * Starts only for playable content that is ReadyToWatch without a PIN. In every other case
     * autoplayRequired keeps its value, so a later availability change or view attach retries the
     * start.
     */
    fun playIfReady() {
        contentWithAvailabilityState
            .playableContentInfo?.content
            ?.takeIf { contentWithAvailabilityState.watchAvailability is WatchAvailabilityState.ReadyToWatch }
            ?.takeIf {
                val pinRequired = (contentWithAvailabilityState.watchAvailability as? WatchAvailabilityState.ReadyToWatch)?.pinRequired

                pinRequired != true
            }
            ?.also {
                autoplayRequired = false
                player.loadStreamAndPlay()
            }
    }

    /**
     * Without a view nothing is rendered and navigationButtonMode keeps its old value. BACK takes
     * priority for an Event opened with backToParent, then CLOSE when there is no playback,
     * otherwise MINIMIZE.
     */
    private fun updateUiState() {
        withView {
            navigationButtonMode = when {
                contentWithAvailabilityState.content is PlayerContent.Event && backToParent -> {
                    NavigationButtonMode.BACK
                }
                (playerControllerState as? PlayerControllerState.Playback)?.playback == null -> {
                    NavigationButtonMode.CLOSE
                }
                else -> {
                    NavigationButtonMode.MINIMIZE
                }
            }

            renderState(
                OnlinePlayerScreenState(
                    contentWithAvailabilityState = contentWithAvailabilityState,
                    screenStatus = screenStatus,
                    navigationButtonMode = navigationButtonMode,
                    controllerState = playerControllerState,
                    relatedContent = relatedContentState
                )
            )
        }
    }

    /**
     * The related panel is collapsed before the view is asked to switch.
     */
    override fun switchToRelatedContent(contentItem: WithContentIdentity) {
        player.collapseRelated()
        withView(SwitchToRelatedContentAction(contentItem))
    }

    /**
     * Clearing the observed content and hiding the screen does not re-render here. The next state
     * emission or updateUiState call shows the change.
     */
    override fun onPlayerDismissed() {
        observeContentWithAvailabilityState.setContent(null)
        screenStatus = ScreenStatus.HIDDEN
    }

    override fun showRentDetails(rentPlan: PaymentPlan.RentPlan) {
        contentWithAvailabilityState.playableContentInfo?.contentToPurchase?.also { contentItem ->
            pinCodeValidator.validatePinIfRequiredForSecurity {
                RentDetailsAction(contentItem, this, rentPlan)()
            }
        }
    }

    override fun onScrolledToItem(position: Int) {
        relatedContentFlow.onScrolledToItem(position)
    }

    override fun setOverridingSystemBrightness(shouldOverrideBrightness: Boolean) {
        player.setOverridingSystemBrightness(shouldOverrideBrightness)
    }

    /**
     * The player is released and the content is reloaded only when the identity differs from the
     * playable one. Screen status and rendering are updated on every call, so repeating the same
     * identity with minimized set only changes the status.
     */
    fun showContent(
        content: ContentIdentity,
        minimized: Boolean = false,
        autoplay: Boolean = false,
        backToParent: Boolean = false
    ) {
        if (contentWithAvailabilityState.playableContentInfo?.content?.identity != content) {
            player.release()
            // Channels always autoplay, whatever the autoplay flag says.
            autoplayRequired = autoplay || content.type == ContentIdentity.Type.CHANNEL
            this.backToParent = backToParent
            observeContentWithAvailabilityState.setContent(content)
            contentWithAvailabilityState = ContentWithAvailabilityState.createLoading(content)
        }

        screenStatus = when {
            minimized -> ScreenStatus.MINIMIZED
            else -> ScreenStatus.NORMAL
        }

        updateUiState()
    }

    override fun switchToNextContent() = switchToRelatedContent(1)

    override fun switchToPreviousContent() = switchToRelatedContent(-1)

    /**
     * Only channels and series can step through related items. offset is +1 for next and -1 for
     * previous, and the helper picks the neighbour of the current id in the related list.
     */
    private fun switchToRelatedContent(offset: Int) {
        if (contentWithAvailabilityState.content is PlayerContent.Channel || contentWithAvailabilityState.content is PlayerContent.Series) {
            val relatedChannels = (relatedContentState as? RelatedContentState.Content)?.items
            val currentChannelId = contentWithAvailabilityState.playableContentInfo?.content?.identity?.id

            if (currentChannelId != null && relatedChannels != null) {
                switchContentHelper.switchContentWithIndexOffset(currentChannelId, relatedChannels, offset)
            }
        }
    }

    /**
     * Only a channel with a logo gets a shortcut, and without a logo nothing happens.
     */
    private fun addShortcutToHomeScreen() {
        (contentWithAvailabilityState.content as? PlayerContent.Channel)
            ?.item
            ?.info
            ?.let {
                val logoUrl = it.logo
                if (logoUrl != null) {
                    HomeScreenLinkCreator.create(it.id, it.name, logoUrl)
                }
            }
    }

    private fun showToast(text: String, duration: Int) {
        withView(ShowToastAction(text, duration))
    }

    /**
     * Events and any other content have no share message, which hides the share option.
     */
    private fun getShareMessage(content: PlayerContent<*>?): String? = when (content) {
        is PlayerContent.Channel -> content.item.info.share
        is PlayerContent.Movie -> content.item.info.share
        is PlayerContent.Series -> content.item.info.share
        else -> null
    }
}
