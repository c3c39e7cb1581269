/*
 * Drives the player's related-content strip: a horizontal list inside a bottom sheet, shown only
 * in fullscreen while the controls are visible and no ad is playing. The constructor wires the
 * views, a multi-type diff adapter and the listeners, and forwards clicks, sheet expand and
 * collapse, and scroll position to the caller's callbacks. update merges partial changes with the
 * last remembered state, content and fullscreen flag. It then refreshes the list, scrolls to the
 * playing item when the content changes, and collapses the sheet when visibility or the controls
 * mode calls for it.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.recyclerview.addEndSpaceDecoration
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.related.RelatedContentState
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.DiffAdapterUtils
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.viewholders.MovieViewHolder
import com.talnemex.v3.viewholders.OnAirChannelViewHolder
import com.talnemex.v3.viewholders.ProgramEventInfoViewHolder
import com.talnemex.v3.viewholders.RelatedEpisodeViewHolder
import com.talnemex.v3.viewholders.VodViewHolder

class RelatedContentHolder(
    rootView: View,
    onRelatedClick: (WithContentIdentity) -> Unit,
    expandRelated: () -> Unit,
    collapseRelated: () -> Unit,
    onScrolledToItem: (Int) -> Unit
) {
    /**
     * Kept, along with state and relatedContent, so that update can be called with only the
     * arguments that changed.
     */
    private var isFullscreen: Boolean = false
    private val coordinator: CoordinatorLayout = rootView.findViewById(R.id.relatedContentCoordinator)
    private val container: LinearLayout = rootView.findViewById(R.id.relatedContentContainer)
    private val layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, false)
    private val listView: RecyclerView = container.findViewById(R.id.relatedList)
    private val relateContentTitle: TextView = container.findViewById(R.id.relatedTitle)
    private val behavior = BottomSheetBehavior.from(container)
    private val snapHelper = GravitySnapHelper(Gravity.START)

    /**
     * Each item type gets its own layout and a width derived from a column-count resource: posters
     * use poster_span_count and all others use preview_span_count. Every holder routes clicks to
     * onRelatedClick.
     */
    private val adapter = DiffAdapter.create {
        register<OnAirChannelItem>(R.layout.item_on_air_channel, {
            DiffAdapterUtils.setWidthByColumnCount(it, R.integer.preview_span_count)
            OnAirChannelViewHolder(it) { item -> onRelatedClick(item) }
        })
        register<ShortMoviePosterItem>(R.layout.item_movie_poster, {
            DiffAdapterUtils.setWidthByColumnCount(it, R.integer.poster_span_count)
            MovieViewHolder<ShortMoviePosterItem>(it) { item -> onRelatedClick(item) }
        })
        register<ShortSeriesItem>(R.layout.item_series, {
            DiffAdapterUtils.setWidthByColumnCount(it, R.integer.preview_span_count)
            VodViewHolder<ShortSeriesItem>(it) { item -> onRelatedClick(item) }
        })
        register<EpisodeInSeriesItem>(R.layout.item_related_episode, {
            DiffAdapterUtils.setWidthByColumnCount(it, R.integer.preview_span_count)
            RelatedEpisodeViewHolder(it) { item -> onRelatedClick(item) }
        })
        register<ProgramEventInfoItem>(R.layout.item_short_event, {
            DiffAdapterUtils.setWidthByColumnCount(it, R.integer.preview_span_count)
            ProgramEventInfoViewHolder(it) { item -> onRelatedClick(item) }
        })
    }

    /**
     * Identity of the content last scrolled to; the list is repositioned only when this changes,
     * so user scrolling is not reset on every update.
     */
    private var lastShownContent: PlayableContent? = null
    private var state: PlayerControllerState = PlayerControllerState.InitialLoading
    private var relatedContent: RelatedContentState = RelatedContentState.None

    init {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.disableDefaultChangeAnimation()
        listView.addEndSpaceDecoration(listView.resources.getDimensionPixelSize(R.dimen.item_padding))
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reports -1 (RecyclerView.NO_POSITION) when no item is fully visible, for example
                // mid-scroll between two wide items.
                onScrolledToItem(layoutManager.findFirstCompletelyVisibleItemPosition())
            }
        })

        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, value: Float) {
                // Fires repeatedly while dragging, so the callbacks can run many times per
                // gesture. An offset of 0.05 counts as collapsed and 0.2 as expanded.
                if (value > 0.1) expandRelated() else collapseRelated()
            }

            // Only the expanded and collapsed end states report; dragging, settling and hidden
            // states are ignored here.
            override fun onStateChanged(view: View, state: Int) {
                when (state) {
                    BottomSheetBehavior.STATE_EXPANDED -> expandRelated()
                    BottomSheetBehavior.STATE_COLLAPSED -> collapseRelated()
                }
            }
        })
        // Start gravity makes a fling settle with an item aligned to the list's leading edge.
        snapHelper.attachToRecyclerView(listView)
    }

    /**
     * True only when the controls are shown with the related panel expanded; every other mode,
     * including Hidden, gives false.
     */
    private fun isControlsStateExpanded(state: ControlsUiModeState) =
        (state as? ControlsUiModeState.Shown.Controls)?.relatedExpanded == true

    /**
     * Each parameter defaults to the value stored by the previous call, and the fields are written
     * only at the end.
     */
    fun update(
        state: PlayerControllerState = this.state,
        content: PlayableContent? = lastShownContent,
        relatedContent: RelatedContentState = this.relatedContent,
        isFullscreen: Boolean = this.isFullscreen
    ) {
        if (relatedContent is RelatedContentState.Content) {
            relateContentTitle.setTextOrHide(relatedContent.title)
            adapter.showItems(relatedContent.items)
            // Example: if the new content matches the item at index 3, that item scrolls to the
            // start with offset 0. If it is absent, indexOfFirst gives -1 and nothing scrolls, but
            // lastShownContent is still updated. Outside the Content branch, lastShownContent
            // never changes.
            if (lastShownContent?.identity != content?.identity) {
                lastShownContent = content
                relatedContent
                    .items
                    .indexOfFirst { it.identity == content?.identity }
                    .takeIf { it >= 0 }
                    ?.let { layoutManager.scrollToPositionWithOffset(it, 0) }
            }
        }
        // All four conditions must hold; losing any one of them, such as leaving fullscreen, hides
        // the coordinator below.
        val shouldShow = state !is PlayerControllerState.Advertising &&
                state.controlsState is ControlsUiModeState.Shown.Controls &&
                relatedContent is RelatedContentState.Content &&
                isFullscreen

        // The sheet is reset to collapsed when visibility flips, the controls are hidden, or the
        // controls are not in related-expanded mode. During settling or dragging it is left alone,
        // so an in-progress gesture or animation is not cut off.
        if (coordinator.visible != shouldShow ||
            state.controlsState is ControlsUiModeState.Hidden ||
            !isControlsStateExpanded(state.controlsState)
        ) {
            if (behavior.state != BottomSheetBehavior.STATE_SETTLING &&
                behavior.state != BottomSheetBehavior.STATE_DRAGGING
            ) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        coordinator.visible = shouldShow

        // Stored after use so that the next call's defaults reflect this call.
        this.state = state
        this.relatedContent = relatedContent
        this.isFullscreen = isFullscreen
    }
}
