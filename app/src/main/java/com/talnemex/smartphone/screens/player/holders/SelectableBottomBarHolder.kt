/*
 * Shows a selectable player options list inside a screen dialog. A diff adapter renders the
 * options as checked-button rows, and each onUpdate hands the state's options to it.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.Option
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState
import com.talnemex.utils.ScreenDialogsHolder

class SelectableBottomBarHolder(view: View) : ScreenDialogsHolder.DialogViewHolder<PlayerOptionsListState.SelectableState>() {
    private val list = view.findViewById<RecyclerView>(R.id.optionsList)
    /**
     * Only Option.WithCheckedButton has a registered layout and holder here.
     */
    private val adapter = DiffAdapter.create {
        register<Option.WithCheckedButton>(
            R.layout.item_option_checked_button
        ) {
            // Clicks on the option item are not propagated
            OptionWithCheckedButtonViewHolder(it) { }
        }
    }

    init {
        list.adapter = adapter
        // The default change animation is off, so rows changed by a new state update are redrawn
        // without it.
        list.disableDefaultChangeAnimation()
    }

    override fun onUpdate(state: PlayerOptionsListState.SelectableState) {
        // Every update replaces the shown rows with the state's full options list.
        adapter.showItems(state.options)
    }
}
