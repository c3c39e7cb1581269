/*
 * Each item's view type is the index of the first registered type whose class the item is an
 * instance of, and onCreateViewHolder uses that index to pick the row maker. showItems diffs the
 * shown list against the new one, keeps a copy, then dispatches the changes; binding hands each
 * holder its item.
 */
package com.talnemex.difflist

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that shows items of the types registered with it, each in its own rows; [showItems]
 * shows a new list by the changes from the one shown (items alike by id, for [WithId] items).
 */
class DiffAdapter internal constructor(
    private val types: List<DiffAdapterFactory.ViewType<*>>
) : RecyclerView.Adapter<TypedViewHolder<Any>>() {
    private var items: List<Any> = emptyList()

    fun showItems(newItems: List<Any>) {
        val old = items
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size

            override fun getNewListSize() = newItems.size

            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val before = old[oldPosition]
                val after = newItems[newPosition]
                // Two WithId items of one class with the same id, such as id "7" before and after
                // an edit, count as one row, which is rebound in place; any other pair matches
                // only when equal.
                return if (before is WithId && after is WithId) before.javaClass == after.javaClass && before.id == after.id else before == after
            }

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == newItems[newPosition]
        })
        // The copy is stored before dispatching, so the counts RecyclerView reads already match
        // the new list.
        items = newItems.toList()
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return types.indexOfFirst { it.type.isInstance(item) }.also {
            check(it >= 0) { "No row registered for ${item.javaClass.name}" }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = types[viewType].create(parent) as TypedViewHolder<Any>

    override fun onBindViewHolder(holder: TypedViewHolder<Any>, position: Int) = holder.bindItem(items[position])

    companion object {
        fun create(config: DiffAdapterFactory.Builder<Unit>.() -> Unit): DiffAdapter =
            DiffAdapterFactory.Builder(Unit).apply(config).build()
    }
}
