/*
 * Dialog holder for the player's quality choice. The list and its adapter are wired once at
 * construction, and each onUpdate redraws both the active quality's subtitle and the rows from the
 * new state.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.recyclerview.disableDefaultChangeAnimation
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState
import com.talnemex.utils.ScreenDialogsHolder

/** The quality choice: the automatic one first, then the qualities; the one that plays is named above. */
class QualityBottomBarHolder(view: View) : ScreenDialogsHolder.DialogViewHolder<PlayerOptionsListState.QualityOptionsList>() {
    private val active = view.findViewById<TextView>(R.id.subtitle)
    private val list = view.findViewById<RecyclerView>(R.id.optionsList)
    /**
     * Rows are created and bound by QualityBottomBarAdapterConfig.
     */
    private val adapter = DiffAdapter.create(QualityBottomBarAdapterConfig)

    init {
        list.adapter = adapter
        // Set once here, so every later onUpdate reuses the same list settings.
        list.disableDefaultChangeAnimation()
    }

    override fun onUpdate(state: PlayerOptionsListState.QualityOptionsList) {
        // With no active option the title is null, and the subtitle is hidden rather than left
        // empty.
        active.setTextOrHide(state.activeOption?.title)
        // listOfNotNull drops a missing auto option. For example, an auto option plus two
        // qualities gives three rows, auto first; with no auto option only the two qualities show.
        adapter.showItems(listOfNotNull(state.autoOption) + state.qualities)
    }
}
