package com.talnemex.difflist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that shows items of type [T]; a click on the row gives its item to [onItemClick]. */
abstract class TypedViewHolder<T : Any>(
    itemView: View,
    private val onItemClick: ((T) -> Unit)? = null
) : RecyclerView.ViewHolder(itemView) {
    var item: T? = null
        private set

    init {
        onItemClick?.let { click -> itemView.setOnClickListener { item?.let(click) } }
    }

    abstract fun bind(item: T)

    internal fun bindItem(item: T) {
        this.item = item
        bind(item)
    }
}
