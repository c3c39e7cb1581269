/*
 * Switches the player's controls container among fixed ConstraintSet layouts derived from its
 * starting layout, and animates each switch with one shared transition. update() maps the player
 * state, the related content state and the fullscreen flag to a set. It animates only when that
 * set changes, and it stores every input so later calls can pass only what changed. The
 * toolbar-only set is applied at construction so the stored set matches what is on screen.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.talnemex.kotlin.extensions.constraint.from
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.widgets.AutoResizeTextView

class ControlsAnimator(private val rootView: ViewGroup) {

    private val controlsContainer = rootView.findViewById<ConstraintLayout>(R.id.controlsContainer)
    private val controlsShadow = rootView.findViewById<View>(R.id.controlsShadow)
    private val accessibilityOverlayRoot =
        rootView.findViewById<ConstraintLayout>(R.id.accessibilityOverlayRoot)
    private val relatedContentCoordinator =
        rootView.findViewById<CoordinatorLayout>(R.id.relatedContentCoordinator)
    private val playbackControls = rootView.findViewById<ConstraintLayout>(R.id.playbackControls)
    private val toolbar = rootView.findViewById<Toolbar>(R.id.playerToolbar)
    private val timedText = rootView.findViewById<TextView>(R.id.timedText)
    private val bufferingLabel = rootView.findViewById<AutoResizeTextView>(R.id.bufferingLabel)

    /**
     * This transition is shared by every switch: the toolbar slides from the top, the controls and
     * related content slide from the bottom, the labels and controls change bounds, and the
     * overlay, shadow and timed text fade.
     */
    private val transition = TransitionSet()
        .addTransition(Slide(Gravity.TOP).addTarget(toolbar))
        .addTransition(Slide(Gravity.BOTTOM).addTarget(playbackControls))
        .addTransition(Slide(Gravity.BOTTOM).addTarget(relatedContentCoordinator))
        .addTransition(ChangeBounds().addTarget(timedText).addTarget(bufferingLabel).addTarget(playbackControls))
        .addTransition(Fade().addTarget(accessibilityOverlayRoot).addTarget(controlsShadow).addTarget(timedText))

    private val noUiSet = ConstraintSet().from(controlsContainer)

    private val toolbarOnlySet =
        ConstraintSet()
            .from(noUiSet) {
                show(toolbar, controlsShadow)
            }

    private val playbackControlsSet =
        ConstraintSet()
            .from(toolbarOnlySet) {
                show(playbackControls)
            }

    /**
     * Same as playbackControlsSet, but the playback controls get a bottom margin of
     * default_item_padding_3x.
     */
    private val playbackControlsWithRelatedContentOffset =
        ConstraintSet()
            .from(playbackControlsSet)
            .apply {
                setMargin(
                    playbackControls.id,
                    ConstraintSet.BOTTOM,
                    playbackControls.resources.getDimensionPixelSize(R.dimen.default_item_padding_3x)
                )
            }

    /**
     * Used when related content is expanded: the playback controls and timed text are hidden
     * again, which leaves only the toolbar and shadow.
     */
    private val playbackControlsRelatedOnly =
        ConstraintSet()
            .from(playbackControlsSet) {
                hide(playbackControls, timedText)
            }

    private var currentSet: ConstraintSet = toolbarOnlySet

    // Represent the previous player state
    private var lastState: PlayerControllerState? = null
    // Represent the current fullscreen state
    private var isFullscreen = true
    // Represent the previous related content state
    private var relatedContentState: RelatedContentState? = null

    init {
        currentSet.applyTo(controlsContainer)
    }

    /**
     * Any argument left out falls back to the value stored by the previous call, so one input can
     * change on its own; an explicit null state picks the toolbar-only set.
     */
    fun update(
        state: PlayerControllerState? = lastState,
        relatedContentState: RelatedContentState? = this.relatedContentState,
        isFullscreen: Boolean = this.isFullscreen,
    ) {
        // Related content counts only in fullscreen, so Content while not fullscreen gives the
        // plain playback set.
        val isRelatedContent = (relatedContentState is RelatedContentState.Content).and(isFullscreen)
        val newLayoutSet = when (val controlsState = state?.controlsState) {
            is ControlsUiModeState.Shown.Controls -> {
                val isPlaybackState = isPlayback(state)
                // Order matters here, because an expanded related panel wins over playback. For
                // example, shown controls that are not expanded, with a Playback state, Content
                // and fullscreen, give the offset set; the same outside fullscreen gives
                // playbackControlsSet; a non-playback state gives toolbar only.
                when {
                    controlsState.relatedExpanded -> playbackControlsRelatedOnly
                    isPlaybackState && isRelatedContent -> playbackControlsWithRelatedContentOffset
                    isPlaybackState -> playbackControlsSet
                    else -> toolbarOnlySet
                }
            }

            is ControlsUiModeState.Hidden -> {
                noUiSet
            }

            else -> {
                toolbarOnlySet
            }
        }

        // Each set is a single fixed instance, so this tells whether the chosen layout differs
        // from the one on screen; repeated updates with the same result start no animation.
        val hasDifference = currentSet != newLayoutSet

        if (hasDifference) {
            // The transition must begin before applyTo so it records the old layout and animates
            // to the new one.
            TransitionManager.beginDelayedTransition(rootView, transition)
            newLayoutSet.applyTo(controlsContainer)
        }
        lastState = state
        currentSet = newLayoutSet
        this.isFullscreen = isFullscreen
        this.relatedContentState = relatedContentState
    }

    private fun isPlayback(state: PlayerControllerState?) =
        state is PlayerControllerState.Playback || state is PlayerControllerState.ChromecastPlayback
}
