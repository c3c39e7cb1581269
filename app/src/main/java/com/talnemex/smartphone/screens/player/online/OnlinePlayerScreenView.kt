/*
 * Presents the online player screen by mapping each presenter state onto a MinimizableLayout
 * player container, a player UI holder, an accessibility overlay and a content details panel. User
 * input reaches the presenter through lambdas that read `presenter` at call time, so any input
 * that arrives while no presenter is attached does nothing. renderState and the container's state
 * listener both write the same container and call activity.setContentPageVisible, so the activity
 * content shows whenever the player is not both visible and maximized. Fullscreen means landscape
 * with a fully visible player, and updateConfiguration is re-run after every change to
 * orientation, container state or visibility.
 */
package com.talnemex.smartphone.screens.player.online

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.talnemex.analytics.AnalyticsManager
import com.talnemex.kotlin.extensions.view.runOnceWhenGlobalLayoutChanged
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.screens.player.holders.PlayerUiHolder
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.state.ScreenStatus
import com.talnemex.utils.Log
import com.talnemex.utils.ModelUtils
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.utils.StatusBarUtil
import com.talnemex.v3.holders.ActionsBottomBarHolder
import com.talnemex.v3.holders.PlayerAccessibilityOverlayHolder
import com.talnemex.v3.holders.PlayerContentDetailsHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.PinCodeValidatorView
import com.talnemex.widgets.MinimizableLayout
import com.talnemex.widgets.StatusBarStub

/**
 * canShowAds and userActionsEnabled are only passed to the holders. supportFragmentManager only
 * backs the PIN input view.
 */
class OnlinePlayerScreenView(
    private val activity: MainScreenActivity,
    override val router: Router,
    canShowAds: Boolean,
    userActionsEnabled: Boolean,
    supportFragmentManager: FragmentManager

) : MvpView<OnlinePlayerScreen.Presenter>(),
    OnlinePlayerScreen.View {
    /**
     * Holds the latest state given to renderState, assigned before anything is drawn.
     */
    private var lastState: OnlinePlayerScreenState? = null

    private val playerContainer = activity.findViewById<MinimizableLayout>(R.id.playerContainer)
    private val detailsContainer = activity.findViewById<FrameLayout>(R.id.detailsContainer)
    /**
     * Because a non-null root is passed with the default attach behaviour, inflate attaches
     * screen_player to playerContainer and returns playerContainer itself, not the inflated child.
     */
    private val rootView = activity.layoutInflater.inflate(
        R.layout.screen_player,
        activity.findViewById<MinimizableLayout>(R.id.playerContainer)
    )
    val dialogsHolder = ScreenDialogsHolder(activity, activity)

    /**
     * Arguments are positional, so their order must match the PlayerUiHolder constructor. Player
     * actions use presenter?.player?, so they are dropped when either is null.
     */
    private val playerHolder = PlayerUiHolder(
        activity,
        rootView,
        dialogsHolder,
        router,
        { presenter?.player?.changeVolumeByValue(it) },
        { presenter?.player?.hideControls() },
        true,
        { presenter?.player?.showHUD() },
        { presenter?.player?.tickleControls() },
        false,
        { presenter?.setOverridingSystemBrightness(it) },
        { presenter?.player?.updateUserInteracting(it) },
        { presenter?.player?.unlockScreen() },
        { buttonMode ->
            when (buttonMode) {
                // Each navigation button mode maps to one presenter action; any other mode is
                // ignored.
                NavigationButtonMode.MINIMIZE -> presenter?.minimize()
                NavigationButtonMode.BACK -> presenter?.switchToParent()
                NavigationButtonMode.CLOSE -> presenter?.close()
                else -> Unit
            }
        },
        canShowAds,
        { presenter?.player?.changeBrightnessBy(it) },
        { presenter?.player?.changeVolumeBy(it) },
        { presenter?.player?.switchToNextScale(it) },
        { presenter?.player?.showOptions() },
        { presenter?.playWithPinCheckIfNeeded() },
        { presenter?.player?.togglePlayPause() },
        { presenter?.player?.onRewindPressed(it) },
        { presenter?.player?.onRewindReleased() },
        { presenter?.player?.onSeekPressedOnPositionMs(it) },
        { presenter?.player?.onSeekReleased() },
        { presenter?.switchToRelatedContent(it) },
        { presenter?.switchToNextContent() },
        { presenter?.switchToPreviousContent() },
        { presenter?.player?.expandRelated() },
        { presenter?.player?.collapseRelated() },
        { presenter?.onScrolledToItem(it) },
        { presenter?.player?.stop() },
        { events, direction -> presenter?.seekToNearEvent(events, direction) },
        { presenter?.player?.seekToLive() }
    )

    /**
     * Force-hidden by updateConfiguration while fullscreen.
     */
    private val statusBarStub =
        activity.findViewById<StatusBarStub>(R.id.playerStatusBarStub)

    override val pinInputView = PinCodeValidatorView(supportFragmentManager)
    /**
     * Attached to playerContainer. Its isMaximized and isFullscreen flags are kept current by the
     * state listener and updateConfiguration.
     */
    private val accessibilityOverlay = PlayerAccessibilityOverlayHolder(
        playerContainer,
        router,
        { presenter?.onAdultCheckAccepted() },
        { presenter?.onAdultCheckDeclined() },
        { presenter?.onEulaAccepted() },
        { presenter?.playWithPinCheckIfNeeded() },
        { presenter?.toggleReminder(it) },
        { presenter?.goToContentProducts() },
        { presenter?.goToContentRents() },
        { presenter?.goToContentPurchases() },
        { presenter?.goToSeasonsPurchaseOptions() }
    )

    /**
     * Episode, event and trailer clicks go straight to the router rather than through the
     * presenter, so they still work with no presenter attached.
     */
    private val contentDetailsHolder = PlayerContentDetailsHolder(
        detailsContainer = detailsContainer,
        router = router,
        addToBookmarks = { presenter?.addToFavorites() },
        removeFromBookmarks = { presenter?.removeFromFavorites() },
        voteUp = { presenter?.voteUp() },
        voteDown = { presenter?.voteDown() },
        onEpisodeClick = { router.showPlayer(it.identity) },
        onEventClick = { router.showEventPlayerOrDetails(it.info, true) },
        onReminderClick = { presenter?.toggleReminder(it) },
        onTrailerClick = { router.showTrailerPlayer(it) },
        onMovieDownloadClick = { presenter?.downloadMovie(it) },
        onPauseMovieDownloadClick = { presenter?.pauseMovieDownload(it) },
        onResumeMovieDownloadClick = { presenter?.resumeMovieDownload(it) },
        onDeleteMovieDownloadClick = { presenter?.deleteMovieDownload(it) },
        onRenewMovieDownloadClick = { presenter?.renewMovieDownload(it) },
        onDownloadSeriesClick = { presenter?.onDownloadSeriesClick(it) },
        goToProducts = { presenter?.goToContentProducts() },
        goToRents = { presenter?.goToContentRents() },
        goToPurchases = { presenter?.goToContentPurchases() },
        goToSeasonsPurchaseOptions = { presenter?.goToSeasonsPurchaseOptions() },
        onProductClick = { presenter?.showProductDetails(it) },
        onProductPriceClick = { presenter?.showProductDetails(it) },
        onRentClick = { presenter?.showRentDetails(it) },
        userActionsEnabled = userActionsEnabled,
        dialogsHolder = dialogsHolder
    )

    init {
        // Runs on every container state change, whether it comes from a drag or from the
        // minimize/maximize calls in renderState.
        playerContainer.setOnStateChangedListener(object :
            MinimizableLayout.OnStateChangedListener {
            override fun onStateChanged(newState: Int) {
                // Computed before the branches so the content page also updates when the container
                // closes.
                activity.setContentPageVisible(!isPlayerContainerFullyVisible())
                when {
                    // A closed container is hidden, the presenter is told the player was
                    // dismissed, and the close is logged.
                    playerContainer.isClosed -> {
                        hidePlayerContainerInternal()
                        presenter?.onPlayerDismissed()
                        AnalyticsManager.closePlayerInMinimizableLayout()
                    }
                    else -> {
                        when {
                            playerContainer.isMaximized -> presenter?.onMaximized()
                            playerContainer.isMinimized -> presenter?.onMinimized()
                        }
                        // Evaluated again after the presenter is notified. The fullscreen layout
                        // is then recomputed for the new container state, e.g. maximizing in
                        // landscape enters fullscreen.
                        activity.setContentPageVisible(!isPlayerContainerFullyVisible())
                        updateConfiguration(activity.getResources().getConfiguration())
                    }
                }

                // Controls are hidden whenever the container ends up minimized.
                if (playerContainer.state == MinimizableLayout.STATE_MINIMIZED) {
                    presenter?.player?.hideControls(true)
                }
                accessibilityOverlay.isMaximized = playerContainer.isMaximized
            }
        })


        // Applies the current orientation at construction so the fullscreen layout is right before
        // the first state arrives.
        updateConfiguration(activity.getResources().getConfiguration())
    }

    override fun renderState(state: OnlinePlayerScreenState) {
        lastState = state
        Log.d(this, state.controllerState.toString())

        // Details are refreshed only in NORMAL status and not while the user drags the container;
        // a skipped update is drawn by the next NORMAL render.
        if (state.screenStatus == ScreenStatus.NORMAL) {
            if (playerContainer.isDragging.not()) {
                contentDetailsHolder.renderContent(state.contentWithAvailabilityState)
            }
        }

        // HIDDEN hides the container and re-runs the configuration so fullscreen is left.
        if (state.screenStatus == ScreenStatus.HIDDEN) {
            hidePlayerContainerInternal()
            updateConfiguration(activity.resources.configuration)
        } else {
            // Moves the container toward the requested status. MINIMIZED minimizes only a
            // maximized container. Any other status reopens a closed container or maximizes a
            // minimized one, e.g. NORMAL with a minimized container maximizes, and NORMAL with a
            // maximized one changes nothing.
            when {
                state.screenStatus == ScreenStatus.MINIMIZED -> {
                    if (playerContainer.isMaximized) {
                        playerContainer.minimize()
                    }
                }
                !playerContainer.isMinimized -> {
                    if (playerContainer.isClosed) {
                        playerContainer.maximize()
                    }
                }
                else -> {
                    playerContainer.maximize()
                }
            }
            // The container is shown only when there is content. Configuration is recomputed only
            // when visibility actually flips, because fullscreen depends on it.
            val needShowContainer = state.contentWithAvailabilityState.content != null
            if (playerContainer.visible != needShowContainer) {
                playerContainer.visible = needShowContainer
                updateConfiguration(activity.resources.configuration)
            }
            activity.setContentPageVisible(!isPlayerContainerFullyVisible())
        }

        // Resize animations are turned off while an advertisement plays and back on for any other
        // controller state.
        playerContainer.setForceDisableResizeAnimations(state.controllerState is PlayerControllerState.Advertising)

        // Any status other than NORMAL releases the orientation force lock.
        if (state.screenStatus != ScreenStatus.NORMAL) {
            playerHolder.orientationHelper.disableForceLock()
        }

        val content = state.contentWithAvailabilityState.content
        // For a channel, picks today's CURRENT event; for an event, picks its own info. It is null
        // for other content, or for a channel with no today entry or no current event.
        val playingNow =
            (content as? PlayerContent.Channel)?.item?.eventsByDay?.firstOrNull { it.day.today }?.events?.firstOrNull { it.type == EventType.CURRENT }
                ?: (content as? PlayerContent.Event)?.item?.info
        // Time-shift events come from a channel or an event; a null result is passed on as an
        // empty list.
        val timeShiftEvents =
            (content as? PlayerContent.Channel)?.item?.timeShiftEvents ?: (content
                    as? PlayerContent.Event)?.item?.timeShiftEvents

        val (preview, title, subtitle) = getPreviewAndTitles(
            state.contentWithAvailabilityState,
            playingNow
        )

        // The playable content passed here comes from playableContentInfo, not from the raw
        // content used for titles.
        playerHolder.renderState(
            state.controllerState,
            state.contentWithAvailabilityState.playableContentInfo?.content,
            state.relatedContent,
            timeShiftEvents ?: emptyList(),
            playingNow,
            title,
            subtitle,
            state.navigationButtonMode,
            preview
        )
        accessibilityOverlay.update(state.controllerState, state.contentWithAvailabilityState)
    }

    /**
     * Chooses the preview image, title and subtitle by content type. The title and subtitle fall
     * back to playableContentInfo, and to empty strings when that is absent.
     */
    private fun getPreviewAndTitles(
        contentWithAvailabilityState: ContentWithAvailabilityState,
        playingNow: ProgramEventItem?
    ): Triple<Image?, String, String> {

        val params = contentWithAvailabilityState.content
        val playableContentInfo = contentWithAvailabilityState.playableContentInfo?.content
        val defaultTitle = playableContentInfo?.title ?: ""
        val defaultSubtitle = playableContentInfo?.subtitle ?: ""
        return when {
            // With a current event, a channel shows the event name over the channel name, e.g.
            // title "News" and subtitle "Channel One". Without one, it shows the channel name over
            // the default subtitle.
            params is PlayerContent.Channel -> {
                val channel = params
                if (playingNow != null) {
                    Triple(
                        channel.item.info.logo,
                        playingNow.name,
                        playingNow.channelName.orEmpty()
                    )
                } else {
                    Triple(
                        channel.item.info.logo,
                        channel.item.info.name.orEmpty(),
                        defaultSubtitle
                    )
                }
            }
            // An event always uses its own program preview and names and ignores playingNow.
            params is PlayerContent.Event -> {
                val eventDetailsItem = params
                Triple(
                    eventDetailsItem.item.program.preview,
                    eventDetailsItem.item.info.name,
                    eventDetailsItem.item.info.channelName.orEmpty()
                )
            }
            params is PlayerContent.Match -> {
                val match = params
                Triple(
                    match.item.event.channelImages,
                    match.item.info.name.orEmpty(),
                    defaultSubtitle
                )
            }
            // News keeps the default titles but uses its header image as the preview.
            params is PlayerContent.News -> {
                val newsDetailsItem = params
                Triple(newsDetailsItem.item.header, defaultTitle, defaultSubtitle)
            }
            else -> {
                // Any other content takes all three values from the playable content info; the
                // preview is null when that info is absent.
                Triple(
                    playableContentInfo?.preview,
                    defaultTitle,
                    defaultSubtitle
                )
            }
        }
    }

    /**
     * The holder attaches after the base class and detaches before it, mirroring the order.
     */
    override fun onPresenterAttached() {
        super.onPresenterAttached()
        playerHolder.onAttached()
    }

    override fun onPresenterDetached() {
        playerHolder.onDetached()
        super.onPresenterDetached()
    }

    /**
     * Shown through showAlertOnce with a single OK button that has no click handler.
     */
    override fun showDownloadError(message: String) {
        dialogsHolder.showAlertOnce {
            setTitle(R.string.download_error)
            setMessage(message)
            setPositiveButton(R.string.ok, null)
        }
    }

    /**
     * Builds one bottom-sheet action per DownloadQuality, in enum order. Each action reports its
     * quality to onQualitySelected.
     */
    override fun showDownloadQualitySelection(onQualitySelected: (DownloadQuality) -> Unit) {
        val actions = DownloadQuality.values().map { quality ->
            val title = resources.getString(quality.titleRes)
            val action = ActionsBottomBarState.Action(null, title) { onQualitySelected(quality) }
            action
        }
        val actionsState = ActionsBottomBarState(actions)
        dialogsHolder.showOrUpdateBottomSheet(actionsState, R.layout.item_bottom_bar_actions) { view ->
            ActionsBottomBarHolder(view, { dialogsHolder.hide() })
        }
    }

    override fun showHUDAfterPermission() {
        playerHolder.showHudAfterPermission()
    }

    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return playerHolder.handleKeyDown(keyCode, event)
    }

    /**
     * Applies the fullscreen decision to the activity, holder, status bar, details panel,
     * container and overlay. In landscape with a minimized player, isFullScreen is false, but
     * details stay hidden because isLandscape is true, and the container remains draggable.
     */
    fun updateConfiguration(newConfig: Configuration) {
        val isLandscape = newConfig.orientation == ORIENTATION_LANDSCAPE
        val isFullScreen = isFullScreen(newConfig)
        activity.onFullscreenUpdated(isFullScreen)
        playerHolder.updateConfiguration(isFullScreen)

        StatusBarUtil.setStatusBarTranslucent(
            activity,
            !isFullScreen
        )
        ModelUtils.forceHideDependentView(statusBarStub, isFullScreen)
        ModelUtils.forceHideDependentView(detailsContainer, isLandscape)
        // Requests another layout of the details panel once the next global layout has finished.
        detailsContainer.runOnceWhenGlobalLayoutChanged { detailsContainer.requestLayout() }
        // Touch on the container is disabled in fullscreen, so it cannot be dragged or minimized
        // there.
        playerContainer.setTouchEnabled(isFullScreen.not())

        ModelUtils.setFullscreenAndAspect(playerContainer, isFullScreen)
        accessibilityOverlay.isFullscreen = isFullScreen
    }

    override fun showToast(text: String, duration: Int) {
        playerHolder.showToast(text, duration)
    }

    /**
     * Fullscreen requires landscape and a container that is both visible and maximized; portrait
     * is never fullscreen.
     */
    fun isFullScreen(configuration: Configuration): Boolean {
        return configuration.orientation == ORIENTATION_LANDSCAPE && isPlayerContainerFullyVisible()
    }

    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        return playerHolder.handleActivityResult(requestCode, resultCode, data)
    }

    private fun isPlayerContainerFullyVisible(): Boolean {
        return playerContainer.visible && playerContainer.isMaximized
    }

    /**
     * After hiding, the container is no longer fully visible, so the content page is always shown.
     */
    private fun hidePlayerContainerInternal() {
        playerContainer.visible = false
        activity.setContentPageVisible(!isPlayerContainerFullyVisible())
    }

    /**
     * Slides the container along with the drawer unless the player is in landscape and fully
     * visible, the fullscreen case. For example, a minimized player in landscape still slides.
     */
    fun handleDrawerSlide(slideOffset: Float, left: Int, width: Int) {
        if (activity.getResources().getConfiguration().orientation != ORIENTATION_LANDSCAPE
            || !isPlayerContainerFullyVisible()
        ) {
            playerContainer.slideHorizontally(slideOffset, left, width)
        }
    }
}
