package com.talnemex.difflist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter for items of the registered classes. [showItems] replaces the items and
 * tells the list only what changed: items with ids ([WithId]) are the same item while the id is,
 * others while they are equal.
 */
class DiffAdapter(private val registrations: List<DiffAdapterFactory.Registration<Unit>>) :
    RecyclerView.Adapter<TypedViewHolder<Any>>() {

    private var items: List<Any> = emptyList()

    fun showItems(newItems: List<Any>) {
        val old = items
        items = newItems.toList()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                val a = old[oldPosition]
                val b = items[newPosition]
                return if (a is WithId && b is WithId) a.javaClass == b.javaClass && a.id == b.id else a == b
            }

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == items[newPosition]
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return registrations.indexOfFirst { it.itemClass.isInstance(item) }
            .also { check(it >= 0) { "no view registered for ${item.javaClass}" } }
    }

    @SuppressLint("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypedViewHolder<Any> {
        val registration = registrations[viewType]
        val view = LayoutInflater.from(parent.context).inflate(registration.layout, parent, false)
        @Suppress("UNCHECKED_CAST")
        return registration.create(Unit, view) as TypedViewHolder<Any>
    }

    override fun onBindViewHolder(holder: TypedViewHolder<Any>, position: Int) = holder.bindItem(items[position])

    companion object {
        fun create(configure: DiffAdapterFactory.Builder<Unit>.() -> Unit) =
            DiffAdapter(DiffAdapterFactory.Builder(Unit).apply(configure).registrations)
    }
}
