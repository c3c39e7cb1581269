/*
 * Lists the watch history with day headers through the shared items page. load passes each list
 * that the paged history emits to the adapter. A row's delete runs the delete interactor and then
 * reloads the history's chunks, so the removed item disappears.
 */
package com.talnemex.smartphone.screens.continuewatching

import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.ItemsPageFragment
import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.interactors.watched.DeleteContinueWatchingInteractor
import com.talnemex.v3.interactors.watched.GetWatchHistoryWithHeadersInteractor
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams
import com.talnemex.v3.navigation.ContentPages
import com.talnemex.v3.viewholders.TextViewHolder
import com.talnemex.v3.viewholders.WatchedViewHolder
import rx.Observable

/** The signed-in user's continue watching under day headers: choosing an item opens it, its delete button removes it. */
class ContinueWatchingPageFragment : ItemsPageFragment() {
    /**
     * Kept in a field so that delete reloads the same list state that load observes.
     */
    private val history = ObserveListStateWithReloadInteractor(GetWatchHistoryWithHeadersInteractor(), PaginationParams())

    override fun load() = run(paged(history)) { adapter.showItems(it) }

    override fun DiffAdapterFactory.Builder<Unit>.registerRows() {
        register<ContinueWatchingHeader>(R.layout.item_header) { TextViewHolder<ContinueWatchingHeader>(it, null) { header -> header.text to null } }
        // A watched item without an identity does nothing when chosen.
        register<WatchedItem>(R.layout.item_watched) { WatchedViewHolder(it, { item -> item.identity?.let(ContentPages::open) }, ::delete) }
    }

    /** Deletes the item, then loads the list again as far as it was shown. */
    private fun delete(item: WatchedItem) =
        run(DeleteContinueWatchingInteractor.interact(item).andThen(Observable.just(Unit)), "delete") { history.reloadChunks() }

    /**
     * The page item's name wins; without one, the default title is used.
     */
    override fun getTitle(): String? = pageItem?.name ?: getString(R.string.page_continue_watching)
}
