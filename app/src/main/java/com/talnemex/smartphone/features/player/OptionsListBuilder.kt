/*
 * Builds the item lists for the player's options sheet from the current playback tracks,
 * sleep-timer status and controls mode. Fixed icon options are created once in the constructor,
 * and their clicks open the matching selection modes. buildOptionsList then returns one of two
 * things: a checked list for bandwidth, audio, subtitle or timer selection, or a grid of general
 * options. Rows in the checked lists call the select callbacks. The builder keeps no mutable
 * state, so each call recomputes everything from its arguments and from additionalOptions.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.app.TvApplication
import com.talnemex.coroutineplayer.controls.ControlsModeController
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.helpers.PlayerLanguageHelper
import com.talnemex.smartphone.screens.player.items.Option
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState
import com.talnemex.smartphone.screens.player.timer.SleepTimerStatus
import com.talnemex.smartphone.screens.player.timer.TimerInfo
import com.talnemex.utils.PlayerTimeFormatter
import com.talnemex.v3.items.PlayableContent

/**
 * The show callbacks are only wired into the icon options below and are not kept as fields.
 * selectBandwidth and selectLanguage default to no-ops.
 */
class OptionsListBuilder(
    private val availableSleepTimers: List<TimerInfo>,
    private val selectBandwidth: (PlayerBandwidth) -> Unit = {},
    private val selectLanguage: (PlayerLanguage) -> Unit = {},
    private val selectTimer: (TimerInfo) -> Unit,
    private val lockScreen: () -> Unit,
    private val additionalOptions: () -> List<Option.WithIcon>,
    private val isHudSupported: Boolean,
    showBandwidthSelection: () -> Unit,
    showLanguageSelection: () -> Unit,
    showSubtitleSelection: () -> Unit,
    showHud: () -> Unit,
    showTimerSelection: () -> Unit
) {
    // Titles are resolved once, when the builder is created. These options act as templates:
    // createPlaybackOptions copies them with a subtitle and never changes the originals.
    private val qualityOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.quality),
        onClick = showBandwidthSelection,
        icon = R.drawable.ic_player_settings
    )
    private val languageOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.language),
        onClick = showLanguageSelection,
        icon = R.drawable.ic_language
    )
    private val subtitlesOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.subtitles),
        onClick = showSubtitleSelection,
        icon = R.drawable.ic_subtitles
    )
    private val lockScreenOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.lock_screen),
        onClick = lockScreen,
        icon = R.drawable.ic_lock_outline_white_24dp
    )
    private val sleepTimerOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.sleep_timer),
        onClick = showTimerSelection,
        icon = R.drawable.ic_timer
    )
    private val hudOption = Option.WithIcon(
        title = TvApplication.instance.getString(R.string.overlay_all_windows),
        onClick = showHud,
        icon = R.drawable.ic_action_hud
    )

    fun buildOptionsList(
        playback: PlaybackState?,
        timerStatus: SleepTimerStatus,
        controlsMode: ControlsModeController.Mode,
        playableContent: PlayableContent?,
        isIviPlayer: Boolean
    ): PlayerOptionsListState {
        // A null playback, or any mode other than the four selection modes, makes this let yield
        // null. The elvis then falls back to the grid. For example, SLEEP_TIMER_SELECTION with a
        // null playback still returns the grid, not the timer list.
        return playback?.let { playbackState ->
            when (controlsMode) {
                ControlsModeController.Mode.BANDWIDTH_SELECTION -> {
                    buildQualityState(playbackState.tracksInfo)
                }

                ControlsModeController.Mode.AUDIO_LANGUAGE_SELECTION -> {
                    buildAudioLanguageState(playbackState.tracksInfo)
                }

                ControlsModeController.Mode.SUBTITLE_LANGUAGE_SELECTION -> {
                    buildSubtitlesLanguageState(playbackState.tracksInfo)
                }

                ControlsModeController.Mode.SLEEP_TIMER_SELECTION -> {
                    buildTimerState(timerStatus)
                }

                else -> null
            }
        } ?: createCommonPlayerOptionsState(playback, isIviPlayer, timerStatus, playableContent)
    }

    private fun createCommonPlayerOptionsState(
        playback: PlaybackState?,
        isIviPlayer: Boolean,
        timerStatus: SleepTimerStatus,
        playableContent: PlayableContent?,
    ): PlayerOptionsListState.GridState {
        // With no playback the grid holds only the additional options.
        val playbackOptions = playback?.run {
            createPlaybackOptions(
                this,
                isIviPlayer,
                timerStatus,
                playableContent
            )
        } ?: listOf()
        // additionalOptions is invoked on every build, so its entries reflect the state at call
        // time. They always come after the playback options.
        val allOptions = listOfNotNull(*playbackOptions.toTypedArray(), *additionalOptions().toTypedArray())

        return PlayerOptionsListState.GridState(allOptions)
    }

    // One checked row per configured timer, in the configured order. Clicking a row passes that
    // TimerInfo to selectTimer.
    private fun buildTimerState(timerStatus: SleepTimerStatus) =
        PlayerOptionsListState.SelectableState(
            availableSleepTimers.map { info ->
                Option.WithCheckedButton(
                    title = info.name,
                    onClick = { selectTimer(info) },
                    isSelected = if (timerStatus is SleepTimerStatus.Running) {
                        // Matching relies on TimerInfo equality with the running timer.
                        timerStatus.activeTimer == info
                    } else {
                        // With no running timer, every entry whose hasZeroDuration is true shows
                        // as checked.
                        info.hasZeroDuration()
                    }
                )
            }
        )

    // Audio and subtitle lists both send clicks to the same selectLanguage callback. The checked
    // state comes from each language's active flag.
    private fun buildSubtitlesLanguageState(tracksInfo: TracksInfo) =
        PlayerOptionsListState.SelectableState(
            tracksInfo.subtitlesLanguages.map { language ->
                Option.WithCheckedButton(
                    title = PlayerLanguageHelper.getLanguageName(language),
                    onClick = { selectLanguage(language) },
                    isSelected = language.active
                )
            }
        )

    private fun buildAudioLanguageState(tracksInfo: TracksInfo) =
        PlayerOptionsListState.SelectableState(
            tracksInfo.audioLanguages.map { language ->
                Option.WithCheckedButton(
                    title = PlayerLanguageHelper.getLanguageName(language),
                    onClick = { selectLanguage(language) },
                    isSelected = language.active
                )
            }
        )

    // Splits the auto entry from the fixed qualities.
    private fun buildQualityState(tracksInfo: TracksInfo): PlayerOptionsListState.QualityOptionsList {
        // Only the first isAuto entry becomes the auto option. The identity filter below removes
        // just that instance, so any other isAuto entries stay in the list.
        val auto = tracksInfo.bandwidths.firstOrNull { it.isAuto }
        // The order is reversed after filtering. For example, [Auto, 360p, 720p, 1080p] gives
        // qualities [1080p, 720p, 360p], with Auto returned separately.
        val bandwidths = tracksInfo.bandwidths
            .filter { it !== auto }
            .map { bandwidth ->
                Option.WithCheckedButton(
                    title = bandwidth.name,
                    onClick = { selectBandwidth(bandwidth) },
                    isSelected = bandwidth.selected
                )
            }
            .asReversed()
        // Rows are checked by the selected flag, but activeOption is found by the active flag. The
        // two can point at different entries.
        val activeBandwidth = tracksInfo.bandwidths.firstOrNull { it.active }
        // Matching is by name. If the active bandwidth is the auto entry, or none is active, no
        // quality row matches and activeOption is null.
        val activeOption = bandwidths.firstOrNull { it.title == activeBandwidth?.name }

        return PlayerOptionsListState.QualityOptionsList(
            qualities = bandwidths,
            activeOption = activeOption,
            autoOption = auto?.let { Option.WithCheckedButton(it.name, { selectBandwidth(it) }, it.selected) },
        )
    }

    // A null tracksInfo yields an empty list, which drops even the lock-screen and sleep-timer
    // entries. Otherwise the order is quality, language, lock screen, subtitles, HUD, timer.
    private fun createPlaybackOptions(
        playback: PlaybackState,
        isIviPlayer: Boolean,
        timerStatus: SleepTimerStatus,
        playableContent: PlayableContent?,
    ) = playback.tracksInfo?.let { tracks ->
        listOfNotNull(
            qualityOption.takeIf { tracks.bandwidths.size > 1 }?.copy(
                subtitle = tracks.bandwidths.firstOrNull { it.active }?.name
            ),
            languageOption.takeIf { tracks.audioLanguages.size > 1 }?.copy(
                subtitle = tracks.audioLanguages.firstOrNull { it.active }
                    ?.let { PlayerLanguageHelper.getLanguageName(it) }
            ),
            lockScreenOption,
            subtitlesOption.takeIf { tracks.subtitlesLanguages.size > 1 }?.copy(
                subtitle = tracks.subtitlesLanguages
                    .firstOrNull { it.active }
                    ?.let { PlayerLanguageHelper.getLanguageName(it) }
            ),
            hudOption.takeIf { isHudSupported && playableContent != null && isIviPlayer.not() },
            (timerStatus as? SleepTimerStatus.Running)
                ?.let {
                    // Milliseconds are truncated to whole seconds before formatting. For example,
                    // 90500 ms left becomes 90 s. When no timer is running, the template option is
                    // used without a subtitle.
                    sleepTimerOption.copy(
                        subtitle = PlayerTimeFormatter.format((it.getTimeLeftMs() / 1000).toInt())
                    )
                }
                ?: sleepTimerOption
        )
    } ?: listOf()
}
