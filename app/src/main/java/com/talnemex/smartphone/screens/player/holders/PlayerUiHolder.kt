/*
 * Renders each PlayerControllerState onto the player screen by passing it to a set of view holders
 * and then setting window flags for keep-screen-on and secure content. The host builds it with
 * many callbacks, most of which go straight to the sub-holders. renderState and
 * updateConfiguration share two pieces of state: lastState, the most recent rendered state, and
 * isFullScreen. handleKeyDown and the options dialog read both. The HUD path needs an ordered
 * flow: showHudAfterPermission may open the overlay settings screen, and showHud runs only after
 * the host forwards the result to handleActivityResult. The host must also call onAttached and
 * onDetached so the ad holder and orientation helper follow the lifecycle.
 */
package com.talnemex.smartphone.screens.player.holders

import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.AdWebPlayerHolder
import com.talnemex.coroutineplayer.ui.SurfaceHolder
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.view.children
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.smartphone.screens.player.helpers.OrientationHelper
import com.talnemex.smartphone.screens.player.helpers.ScreenLockHelper
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.NavigationButtonMode
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.Log
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.BaseImageView

import java.util.concurrent.TimeUnit

/**
 * Most constructor callbacks are not stored but handed to sub-holders during property
 * initialization. onlyFullscreen defaults to true, which keeps isFullScreen true and forces
 * landscape.
 */
class PlayerUiHolder(
    private val activity: Activity,
    private val rootView: View,
    private val dialogsHolder: ScreenDialogsHolder,
    private val router: Router,
    private val changeVolumeByValue: (Int) -> Unit,
    private val hideControls: () -> Unit,
    private val isChromecastEnabled: Boolean = false,
    private val showHud: () -> Unit = {},
    private val showControls: () -> Unit,
    private val onlyFullscreen: Boolean = true,
    private val setOverridingSystemBrightness: (Boolean) -> Unit = {},
    updateUserInteracting: (Boolean) -> Unit,
    unlockScreen: () -> Unit,
    navigateOnBack: (NavigationButtonMode) -> Unit,
    canShowAds: Boolean,
    changeBrightnessBy: (Float) -> Unit,
    changeVolumeBy: (Float) -> Unit,
    switchScale: (PlayerScaleType) -> Unit,
    showOptions: () -> Unit,
    startPlaying: () -> Unit,
    togglePlayPause: () -> Unit,
    onRewindPressed: (RewindDirection) -> Unit,
    onRewindReleased: () -> Unit,
    onSeekPressedOnPositionMs: (Int) -> Unit,
    onSeekReleased: () -> Unit,
    switchToRelatedContent: (WithContentIdentity) -> Unit = {},
    switchToNextContent: () -> Unit = {},
    switchToPreviousContent: () -> Unit = {},
    expandRelated: () -> Unit,
    collapseRelated: () -> Unit,
    onScrolledToItem: (Int) -> Unit = {},
    stop: () -> Unit = {},
    seekToNearEvent: (List<ProgramEventItem>, RewindDirection) -> Unit = { _, _ -> },
    seekToLive: () -> Unit = {}
) {
    // Public so the host can reach it. The screen locker and the controls also drive it through
    // their lambdas.
    val orientationHelper = OrientationHelper(activity)

    // Built before the surface and other holders because property initializers run in order. It is
    // null when ads are disabled, so every use goes through a safe call.
    private val adHolder = createAdWebPlayerHolderIfSupport(canShowAds)

    private val surfaceHolder = SurfaceHolder(
        rootView.findViewById(R.id.surfaceContainer),
        rootView.findViewById(R.id.surface)
    )

    private val playerLoading = rootView.findViewById<AppCompatProgressBar>(R.id.playerLoading)
    private val bufferingHolder = BufferingLabelHolder(rootView.findViewById(R.id.bufferingLabel))
    // Locking always forces landscape. Unlocking releases the force lock only when the player is
    // not fullscreen-only, so a fullscreen-only player stays in landscape after unlock.
    private val screenLocker = ScreenLockHelper(
        activity,
        { orientationHelper.forceLockLandscape() },
        { if (!onlyFullscreen) orientationHelper.disableForceLock() },
        this::showToast
    )
    private val systemUiHolder = SystemUiVisibilityHolder(
        rootView,
        showControls,
        hideControls,
        collapseRelated,
        changeBrightnessBy,
        changeVolumeBy,
        unlockScreen,
        updateUserInteracting,
        this::showToast,
        switchToNextContent,
        switchToPreviousContent
    )

    private val toolbarHolder = ToolbarHolder(
        rootView.findViewById(R.id.playerToolbar),
        isChromecastEnabled,
        switchScale,
        showOptions,
        navigateOnBack
    )
    private val relatedContentHolder = RelatedContentHolder(
        rootView,
        switchToRelatedContent,
        expandRelated,
        collapseRelated,
        onScrolledToItem
    )
    private val preview = rootView.findViewById<BaseImageView>(R.id.preview)

    private val controlsAnimator = ControlsAnimator(
        rootView.findViewById(R.id.overlayContainer)
    )
    // The fullscreen-toggle lambda reads isFullScreen when it is invoked, not when it is created.
    // This is why it can use a property declared further down. In fullscreen it locks portrait;
    // otherwise it locks landscape.
    private val controls = PlaybackControlsHolder(
        rootView,
        togglePlayPause,
        onRewindPressed,
        onRewindReleased,
        onSeekPressedOnPositionMs,
        onSeekReleased,
        stop,
        seekToNearEvent,
        seekToLive,
        onlyFullscreen,
        { if (isFullScreen) orientationHelper.lockPortrait() else orientationHelper.lockLandscape() }
    )

    private val blockingOverlay = BlockingOverlayHolder(
        rootView.findViewById(R.id.blockingOverlay),
        rootView.findViewById(R.id.blockingOverlayMessage),
        rootView.findViewById(R.id.blockingOverlayButton),
        startPlaying
    )

    // The percent overlay gets a value only while controls are Hidden with showBrightnessValue
    // set. Every other mode yields null.
    private val brightnessHolder = ValueProgressHolder(
        rootView.findViewById(R.id.brightnessContainer),
        rootView.findViewById(R.id.brightnessProgress),
        rootView.findViewById(R.id.brightnessPercent),
        { (it as? ControlsUiModeState.Hidden)?.showBrightnessValue }
    )

    private val volumeHolder = ValueProgressHolder(
        rootView.findViewById(R.id.volumeContainer),
        rootView.findViewById(R.id.volumeProgress),
        rootView.findViewById(R.id.volumePercent),
        { (it as? ControlsUiModeState.Hidden)?.showVolumeValue }
    )

    // Starts as InitialLoading, so key handling and the options dialog see no playback until the
    // first renderState.
    private var lastState: PlayerControllerState = PlayerControllerState.InitialLoading
    // Kept so showToast can cancel the previous toast before showing a new one.
    private var toast: Toast? = null

    // Stays true whenever onlyFullscreen is true; see updateConfiguration.
    private var isFullScreen = onlyFullscreen

    // An object, not a lambda, so the same instance can be passed to both postDelayed and
    // removeCallbacks. Repeated Idle renders can queue several copies. The first run removes the
    // remaining copies before clearing the container.
    private val clearIviContainer = object : Runnable {
        override fun run() {
            rootView.findViewById<FrameLayout>(R.id.iviContainer)
                ?.removeCallbacks(this)
            removeViewFromIviContainer()
        }
    }

    // Runs after every property above is initialized, because updateConfiguration uses the
    // sub-holders and lastState. For fullscreen-only players, the landscape force-lock is posted
    // 2000 ms later instead of being applied immediately.
    init {
        updateConfiguration(isFullScreen)
        if (onlyFullscreen) {
            rootView.postDelayed({ orientationHelper.forceLockLandscape() }, 2000)
        }
    }

    fun onAttached() {
        adHolder?.onResume()
        orientationHelper.onResume()
    }

    fun onDetached() {
        adHolder?.onPause()
        orientationHelper.onPause()
    }

    // Defaults come from playableContent. When it is null, the title and subtitle are empty
    // strings and image is null. The order matters: lastState is updated first, the holders are
    // updated next, and the window flags are set last.
    @Suppress("LongParameterList")
    fun renderState(
        state: PlayerControllerState,
        playableContent: PlayableContent?,
        relatedContent: RelatedContentState = RelatedContentState.None,
        timeShiftEvents: List<ProgramEventItem> = emptyList(),
        currentEvent: ProgramEventItem? = null,
        toolbarTitle: String = playableContent?.title ?: "",
        toolbarSubtitle: String = playableContent?.subtitle ?: "",
        navigationButtonMode: NavigationButtonMode = NavigationButtonMode.CLOSE,
        image: Image? = playableContent?.preview
    ) {
        lastState = state

        controlsAnimator.update(state, relatedContent)

        val controlsState = state.controlsState

        // The spinner covers both the first load and later reloads. Every other state hides it.
        playerLoading.setVisible(state is PlayerControllerState.InitialLoading || state is PlayerControllerState.Loading)

        val playbackState = state as? PlayerControllerState.Playback
        // The surface gets a playback object only in the Playback state; for any other state it
        // receives null.
        surfaceHolder.update(
            state.surfaceCallbacks,
            playbackState?.playback
        )

        showOrUpdateOptionsDialog(controlsState as? ControlsUiModeState.Shown.Options)
        // In every non-advertising state, the ad holder gets a fresh Idle state on each render.
        adHolder?.update(((state as? PlayerControllerState.Advertising)?.adState)
            ?: AdPlayerState.Idle())

        screenLocker.renderState(state)
        orientationHelper.updateState(state)
        controls.update(state, timeShiftEvents, currentEvent)

        preview.setImageEntity(image)
        bufferingHolder.update(playbackState?.playback)
        blockingOverlay.update(state)
        relatedContentHolder.update(state, playableContent, relatedContent)
        systemUiHolder.update(state)
        toolbarHolder.update(state, toolbarTitle, toolbarSubtitle, navigationButtonMode)

        volumeHolder.update(state.controlsState)
        brightnessHolder.update(state.controlsState)

        updateScreenOnFlag(state)
        updateSecureFlag(state)
        updateIviContainer(state)
    }

    // Below API 23 (M), or when overlay permission is already granted, the HUD is shown at once.
    // Otherwise the request goes to the settings screen.
    fun showHudAfterPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            requestOverlayPermission()
        } else {
            showHud()
        }
    }

    // Volume keys are consumed only while the last state has playback and the screen is
    // fullscreen. Each press changes the volume by 1 or -1. Any other key, or any other situation,
    // returns false so the system handles it. The inner playback checks repeat the outer
    // condition.
    fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isHandled = false
        if ((lastState as? PlayerControllerState.Playback)?.playback != null && isFullScreen) {
            isHandled = when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    if ((lastState as? PlayerControllerState.Playback)?.playback != null) {
                        changeVolumeByValue(1)
                        true
                    } else false
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if ((lastState as? PlayerControllerState.Playback)?.playback != null) {
                        changeVolumeByValue(-1)
                        true
                    } else false
                }
                else -> false
            }
        }
        return isHandled
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val manufacturer = Build.MANUFACTURER.lowercase()
            val isSamsungAndroid6 = manufacturer == "samsung" && Build.VERSION.SDK_INT == Build.VERSION_CODES.M
            // Samsung devices on API 23 get the settings intent without the package uri
            val intent = if (isSamsungAndroid6)
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            else
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${activity.packageName}")
                )
            try {
                activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
            } catch (ex: ActivityNotFoundException) {
                Log.e(this, ex)
            }
        }
    }

    // Returns true only for this class's request code on API 23 or above with permission granted.
    // A denied permission returns false even for its own code. When granted, showHud is posted to
    // the UI thread after 1000 ms.
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                ThreadUtils.postOnUiThread({ this@PlayerUiHolder.showHud() }, TimeUnit.MILLISECONDS, 1_000)
                true
            } else false
        } else {
            false
        }
    }

    // isFullScreen is forced true by onlyFullscreen, but the brightness override and the
    // sub-holders receive the raw argument. For example, with onlyFullscreen true and fullscreen
    // false, isFullScreen is true but the holders are set non-fullscreen. The options dialog is
    // rebuilt afterwards so its theme matches the new isFullScreen.
    fun updateConfiguration(fullscreen: Boolean) {
        isFullScreen = onlyFullscreen || fullscreen
        setOverridingSystemBrightness(fullscreen)
        controlsAnimator.update(isFullscreen = fullscreen)
        systemUiHolder.setFullscreen(fullscreen)
        controls.setFullscreen(fullscreen)
        relatedContentHolder.update(isFullscreen = fullscreen)
        showOrUpdateOptionsDialog((lastState.controlsState as? ControlsUiModeState.Shown.Options))
    }

    // Cancelling the previous toast stops repeated calls from queuing toasts one after another.
    fun showToast(text: String, duration: Int) {
        toast?.cancel()
        toast = Toast.makeText(activity, text, duration)
            .apply {
                show()
            }
    }

    // The container is visible only for Playback with isIviPlayer true. An Idle state schedules
    // clearing after 3000 ms, and any other state cancels the pending clear. This keeps the views
    // if playback resumes within that window.
    private fun updateIviContainer(state: PlayerControllerState) {
        val iviContainer = rootView.findViewById<FrameLayout>(R.id.iviContainer)
        iviContainer.setVisible((state as? PlayerControllerState.Playback)?.isIviPlayer == true)
        if (state is PlayerControllerState.Idle) {
            iviContainer.postDelayed(clearIviContainer, 3_000)
        } else {
            iviContainer.removeCallbacks(clearIviContainer)
        }
    }

    // Detaches the container's child views; it runs only from clearIviContainer.
    private fun removeViewFromIviContainer() {
        val iviContainer = rootView.findViewById<FrameLayout>(R.id.iviContainer)
        iviContainer.children.forEach {
            iviContainer.removeView(it)
        }
    }

    // The screen is kept awake only during Playback or Advertising. Every other state clears the
    // flag.
    private fun updateScreenOnFlag(state: PlayerControllerState) {
        if (state !is PlayerControllerState.Playback && state !is PlayerControllerState.Advertising) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // FLAG_SECURE is set only for Playback marked secure and cleared for everything else, so
    // leaving a secure stream removes it.
    private fun updateSecureFlag(state: PlayerControllerState) {
        if (state is PlayerControllerState.Playback && state.isSecure) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // Each of the three option kinds opens its own layout and holder factory in the shared dialogs
    // holder, themed only in fullscreen (style 0 otherwise). With no options, the dialog is hidden
    // only if it currently shows player options, so unrelated dialogs are left alone.
    private fun showOrUpdateOptionsDialog(state: ControlsUiModeState.Shown.Options?) {
        val optionsState = state?.optionsState
        if (optionsState is PlayerOptionsListState.SelectableState) {
            val fullscreenStyle = if (isFullScreen) R.style.PlayerBottomSheetDialogTheme else 0
            dialogsHolder.showOrUpdateBottomSheet(
                optionsState,
                R.layout.selectable_bottom_bar,
                fullscreenStyle,
                PlayerOptionsListState.SelectableState::class,
                hideControls,
                { SelectableBottomBarHolder(it) }
            )
        } else if (optionsState is PlayerOptionsListState.QualityOptionsList) {
            val fullscreenStyle = if (isFullScreen) R.style.PlayerBottomSheetDialogTheme else 0
            dialogsHolder.showOrUpdateBottomSheet(
                optionsState,
                R.layout.quality_bottom_bar,
                fullscreenStyle,
                PlayerOptionsListState.QualityOptionsList::class,
                hideControls,
                { QualityBottomBarHolder(it) }
            )
        } else if (optionsState is PlayerOptionsListState.GridState) {
            val fullscreenStyle = if (isFullScreen) R.style.PlayerBottomSheetDialogTheme else 0
            dialogsHolder.showOrUpdateBottomSheet(
                optionsState,
                R.layout.item_bottom_bar_actions,
                fullscreenStyle,
                PlayerOptionsListState.GridState::class,
                hideControls,
                { it -> GridBottomBarViewHolder(it) { hideControls() } }
            )
        } else if (dialogsHolder.getCurrentState() is PlayerOptionsListState) {
            dialogsHolder.hide()
        }
    }

    // Sets the container's visibility to match canShowAds. When ads are allowed, it inflates the
    // ad layout into the container before looking up the web view and the loading indicator,
    // because those views exist only after inflation.
    private fun createAdWebPlayerHolderIfSupport(canShowAds: Boolean): AdWebPlayerHolder? {
        rootView.findViewById<FrameLayout>(R.id.advertisementContainer)
            .setVisible(canShowAds)

        return if (canShowAds) {
            activity.layoutInflater.inflate(
                R.layout.player_advertisement,
                rootView.findViewById(R.id.advertisementContainer)
            )
            AdWebPlayerHolder(
                router,
                rootView.findViewById(R.id.adWebView),
                rootView.findViewById(R.id.adLoadingIndicator),
                false
            )
        } else {
            null
        }
    }

    companion object {
        /**
         * Pairs the overlay-permission request with its result in handleActivityResult.
         */
        private const val OVERLAY_PERMISSION_REQ_CODE = 1234
    }
}
