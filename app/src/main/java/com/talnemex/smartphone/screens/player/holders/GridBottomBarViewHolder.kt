/*
 * Hosts the grid-style options dialog by building a GridLayoutManager and a DiffAdapter for the
 * actions list once; each onUpdate then hands the state's options to that adapter. The hide
 * callback is passed into every item holder, so choosing an option also closes the dialog.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.Option
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState
import com.talnemex.utils.ScreenDialogsHolder

/**
 * View holder for the [PlayerOptionsListState.GridState]
 * Create the options list in the grid view
 */
class GridBottomBarViewHolder(
    view: View,
    hide: () -> Unit,
) : ScreenDialogsHolder.DialogViewHolder<PlayerOptionsListState.GridState>() {
    private val list = view.findViewById<RecyclerView>(R.id.actionsList)
    private val gridLayoutManager: GridLayoutManager
    private val adapter: DiffAdapter

    init {
        // The number of columns depends on the orientation
        val spanCount = if (list.context.resources.configuration.orientation == ORIENTATION_LANDSCAPE) 2 else 1
        gridLayoutManager = GridLayoutManager(list.context, spanCount)
        // Create an adapter with options of Option.WithIcon type in the grid view
        adapter = DiffAdapter.create {
            // Only Option.WithIcon is registered with this adapter.
            register<Option.WithIcon, GridOptionViewHolder>(
                R.layout.item_grid_bottom_option,
                viewHolderFactory = { _, view -> GridOptionViewHolder(view, hide) },
            )
        }

        list.apply {
            layoutManager = gridLayoutManager
            adapter = this@GridBottomBarViewHolder.adapter
            // Tells RecyclerView that adapter changes don't alter the list's own size.
            setHasFixedSize(true)
            disableDefaultChangeAnimation()
        }
    }

    override fun onUpdate(state: PlayerOptionsListState.GridState) {
        adapter.showItems(state.options)
    }
}
