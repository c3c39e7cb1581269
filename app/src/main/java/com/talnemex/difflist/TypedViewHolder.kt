package com.talnemex.difflist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows items of type [T] ([item]: the one it shows); choosing the row passes the
 * item to [onItemClick], if any.
 */
abstract class TypedViewHolder<T>(view: View, onItemClick: ((T) -> Unit)? = null) : RecyclerView.ViewHolder(view) {
    var item: T? = null
        private set

    init {
        if (onItemClick != null) view.setOnClickListener { item?.let(onItemClick) }
    }

    abstract fun bind(item: T)

    /** Shows [item] in the row. */
    fun bindItem(item: T) {
        this.item = item
        bind(item)
    }
}
