package com.talnemex.v3.viewholders

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.WatchedItem

/** A row of texts that [texts] gives for the item: its title and subtitle. */
class TextViewHolder<T : Any>(
    view: View,
    onClick: ((T) -> Unit)?,
    private val texts: (T) -> Pair<String?, String?>
) : ContentViewHolder<T>(view, onClick) {
    override fun show(item: T) = texts(item).let { (title, subtitle) -> showTexts(title, subtitle) }
}

/** A choice of a page's row of tabs (e.g. a channel or a day); one of them is selected. */
data class PageTab(override val id: String, val title: String?, val selected: Boolean) : WithId

class TabViewHolder(view: View, onClick: (PageTab) -> Unit) : ContentViewHolder<PageTab>(view, onClick) {
    override fun show(item: PageTab) {
        showTexts(item.title, null)
        itemView.isSelected = item.selected
    }
}

/** A titled group of items (a block of a page, a kind of search result) in a row; choosing its title opens it. */
class SegmentViewHolder(view: View, private val rows: DiffAdapter, onOpen: (SegmentItem) -> Unit) :
    ContentViewHolder<SegmentItem>(view, onOpen) {
    init {
        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = rows
        }
    }

    override fun show(item: SegmentItem) {
        showTexts(item.name, null)
        rows.showItems(item.items)
    }
}

/** A content of continue watching: its name, how much of it was watched, and its delete button. */
class WatchedViewHolder(view: View, onClick: (WatchedItem) -> Unit, onDelete: (WatchedItem) -> Unit) :
    ContentViewHolder<WatchedItem>(view, onClick) {
    private val progress: ProgressBar = view.findViewById(R.id.progress)

    init {
        view.findViewById<View>(R.id.delete).setOnClickListener { item?.let(onDelete) }
    }

    override fun show(item: WatchedItem) {
        showTexts(item.name, null)
        progress.progress = item.progress
    }
}
