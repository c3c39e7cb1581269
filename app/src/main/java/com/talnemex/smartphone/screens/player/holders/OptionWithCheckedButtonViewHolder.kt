/*
 * Binds one radio-style option and fires the holder callback and then the option's action, either
 * from a tap on the row or from a check of the radio button.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.Option

/**
 * View holder for the [Option.WithCheckedButton]
 * Shows the title and checked radio button
 * Assign click listener and option listener to the option view
 */
class OptionWithCheckedButtonViewHolder(
    itemView: View,
    onClick: () -> Unit,
) : TypedViewHolder<Option.WithCheckedButton>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val selectionButton: RadioButton = itemView.findViewById(R.id.selectionButton)

    init {
        itemView.setOnClickListener {
            onClick()
            item?.onClick?.invoke()
        }
        selectionButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && (isChecked != item?.isSelected)) {
                onClick()
                item?.onClick?.invoke()
            }
        }
    }

    override fun bind(item: Option.WithCheckedButton) {
        title.text = item.title
        selectionButton.isChecked = item.isSelected
    }
}
