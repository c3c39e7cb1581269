package com.talnemex.difflist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that shows items of type [T]. */
abstract class TypedViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
