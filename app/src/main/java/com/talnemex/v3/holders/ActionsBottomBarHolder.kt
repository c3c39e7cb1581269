/*
 * Shows a bottom sheet's actions as a list. onUpdate replaces the rows with the state's actions,
 * and a tapped row first calls hide and then the action's onClick. Each row shows the action's
 * title and, only when it has one, its icon.
 */
package com.talnemex.v3.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ActionsBottomBarState
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setVisible

/** Actions in a bottom sheet; choosing one runs it and [hide]s the sheet. */
open class ActionsBottomBarHolder(view: View, private val hide: () -> Unit) :
    ScreenDialogsHolder.DialogViewHolder<ActionsBottomBarState>() {
    private val adapter = DiffAdapter.create {
        register<ActionsBottomBarState.Action, ActionViewHolder>(R.layout.item_grid_bottom_option) { ActionViewHolder(it) }
    }

    init {
        view.findViewById<RecyclerView>(R.id.actionsList).adapter = adapter
    }

    override fun onUpdate(state: ActionsBottomBarState) = adapter.showItems(state.actions)

    private inner class ActionViewHolder(itemView: View) : TypedViewHolder<ActionsBottomBarState.Action>(itemView, {
        // hide runs before onClick, so the sheet is asked to close even when the action then
        // throws.
        hide()
        it.onClick()
    }) {
        private val icon = itemView.findViewById<ImageView>(R.id.icon)
        private val title = itemView.findViewById<TextView>(R.id.title)

        override fun bind(item: ActionsBottomBarState.Action) {
            // A row without iconRes hides the icon and leaves its image unset; a recycled row
            // keeps its old image, but that image stays hidden.
            icon.setVisible(item.iconRes != null)
            item.iconRes?.let(icon::setImageResource)
            title.text = item.title
        }
    }
}
