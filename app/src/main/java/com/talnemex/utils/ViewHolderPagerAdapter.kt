/*
 * Pages through a list: each page inflates the layout, and a holder built from that view and its
 * position binds the item. The page view is itself the pager's key object.
 */
package com.talnemex.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter

/** A pager of items, each page the [layout] bound by its [ViewHolder]; [getTitle] names the pages. */
class ViewHolderPagerAdapter<T>(
    @LayoutRes private val layout: Int,
    private val getTitle: (T) -> CharSequence,
    private val createViewHolder: (View, Int) -> ViewHolder<T>
) : PagerAdapter() {
    abstract class ViewHolder<T>(val itemView: View, val position: Int) {
        abstract fun bind(item: T)
    }

    private var items: List<T> = emptyList()

    fun updateItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getPageTitle(position: Int): CharSequence = getTitle(items[position])

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(layout, container, false)
        createViewHolder(view, position).bind(items[position])
        container.addView(view)
        return view
    }

    /**
     * The key object is the view, so it is removed as is.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun isViewFromObject(view: View, item: Any) = view === item

    /**
     * POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged, so
     * updateItems rebinds all pages to the new list.
     */
    override fun getItemPosition(item: Any) = POSITION_NONE
}
