/*
 * Binds one icon option in the grid dialog and, on tap, runs the dialog's callback and then the
 * option's own action.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.Option

/**
 * View holder for the [Option.WithIcon]
 * Show the image, title, subtitle
 * Assign click listener to the option
 */
class GridOptionViewHolder(
    itemView: View,
    onClick: () -> Unit
) : TypedViewHolder<Option.WithIcon>(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    private val icon: ImageView = itemView.findViewById(R.id.icon)

    init {
        // The holder callback runs first; the option action is skipped if no item is bound yet or
        // if it has no onClick.
        itemView.setOnClickListener {
            onClick()
            item?.onClick?.invoke()
        }
    }

    override fun bind(item: Option.WithIcon) {
        title.text = item.title
        subtitle.setTextOrHide(item.subtitle)
        when (val icon = item.icon) {
            // A null icon clears the drawable so a recycled view doesn't keep the previous
            // option's image.
            null -> this.icon.setImageDrawable(null)
            else -> this.icon.setImageResource(icon)
        }
    }
}
