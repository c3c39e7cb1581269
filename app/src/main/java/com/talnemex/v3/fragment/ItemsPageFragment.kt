package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.activity.PageContainerActivity
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.fragment.IPageFragment
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.utils.UserChangeNotifier
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.items.AudioItem
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.navigation.ContentPages
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.MovieViewHolder
import com.talnemex.v3.viewholders.OnAirChannelViewHolder
import com.talnemex.v3.viewholders.PageTab
import com.talnemex.v3.viewholders.ProgramEventInfoViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder
import com.talnemex.v3.viewholders.TabViewHolder
import com.talnemex.v3.viewholders.TextViewHolder
import com.talnemex.v3.viewholders.VodViewHolder
import rx.Observable
import rx.Subscription

/**
 * A page of the main screen that lists what it loads ([load]) in the app's list rows: contents,
 * which open for watching when chosen, groups of them, and the rows a page adds ([registerRows]).
 * Its title is the name of its "item" argument (a server page or a collection) unless it names
 * itself; a server page is a top page, without a back button. When a user signs in or out, the page
 * loads again, as that user's.
 */
abstract class ItemsPageFragment : Fragment(), IPageFragment {
    protected val adapter: DiffAdapter by lazy { DiffAdapter.create { registerRows() } }
    private val updater by lazy { ItemsUpdater() }
    private val loads = HashMap<String, Subscription>()
    private val tabSelections = HashMap<Int, (PageTab) -> Unit>()
    private var pagedList: CanHandleScrollNearToEnd? = null
    private var pageTitle: String? = null

    protected val pageItem: PageItem?
        get() = arguments?.getSerializable(RouterImpl.ARG_ITEM) as? PageItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.page_items, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.list).apply {
            this.layoutManager = layoutManager
            adapter = this@ItemsPageFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (layoutManager.findLastVisibleItemPosition() >= this@ItemsPageFragment.adapter.itemCount - NEAR_END) pagedList?.handleScrollNearToEnd()
                }
            })
        }
        load()
        run(UserChangeNotifier.getInstance().observeUserAuthorized().distinctUntilChanged().skip(1), "account") { load() }
    }

    /** Starts loading what the page shows. */
    protected abstract fun load()

    /** Shows each result of [source] with [show] while the page's view lives; a load of the same [key] replaces the last. */
    protected fun <T> run(source: Observable<T>, key: String = "items", show: (T) -> Unit) {
        loads.remove(key)?.unsubscribe()
        loads[key] = source.toTask(onSuccess = show).start()
    }

    /** Lists the items, each kept up to date (favourites, what channels air now). */
    protected fun <T : Any> showUpdatedItems(source: Observable<List<T>>) =
        run(source.switchMap { updater.updateItems(it) }) { adapter.showItems(it) }

    /** The items of a paged list, more of them loaded when the list is scrolled near its end. */
    protected fun <P : Any, I> paged(list: ObserveListStateWithReloadInteractor<P, I>): Observable<List<I>> {
        pagedList = list
        return list.interact(NoParams()).map { it.items }
    }

    /** The rows of the page's list: contents and groups of them. */
    protected open fun DiffAdapterFactory.Builder<Unit>.registerRows() {
        registerContentRows()
        register<SegmentItem>(R.layout.item_segment) { view ->
            SegmentViewHolder(view, DiffAdapter.create { registerContentRows() }, ::openSegment)
        }
    }

    private fun DiffAdapterFactory.Builder<Unit>.registerContentRows() {
        val open: (WithContentIdentity) -> Unit = { ContentPages.open(it.identity) }
        register<OnAirChannelItem>(R.layout.item_on_air_channel) { OnAirChannelViewHolder(it, open) }
        register<ShortMoviePosterItem>(R.layout.item_movie_poster) { MovieViewHolder<ShortMoviePosterItem>(it, open) }
        register<ShortMoviePreviewItem>(R.layout.item_movie_poster) { MovieViewHolder<ShortMoviePreviewItem>(it, open) }
        register<ShortSeriesItem>(R.layout.item_series) { VodViewHolder<ShortSeriesItem>(it, open) }
        register<ProgramEventInfoItem>(R.layout.item_short_event) { ProgramEventInfoViewHolder(it, open) }
        register<AudioItem>(R.layout.item_text_row) { view ->
            TextViewHolder<AudioItem>(view, { ContentPages.open(it, activity) }) { it.name to null }
        }
    }

    /** Opens the whole of a group of items. */
    protected open fun openSegment(segment: SegmentItem) {}

    /** Shows the page's row of tabs [rowId] (R.id.channels, R.id.tabs); choosing one calls [onSelect]. */
    protected fun showTabs(rowId: Int, tabs: List<PageTab>, onSelect: (PageTab) -> Unit) {
        val row = view?.findViewById<RecyclerView>(rowId) ?: return
        tabSelections[rowId] = onSelect
        val rowAdapter = row.adapter as? DiffAdapter ?: DiffAdapter.create {
            register<PageTab>(R.layout.item_page_tab) { TabViewHolder(it) { tab -> tabSelections[rowId]?.invoke(tab) } }
        }.also {
            row.layoutManager = LinearLayoutManager(row.context, LinearLayoutManager.HORIZONTAL, false)
            row.adapter = it
        }
        row.visible = true
        rowAdapter.showItems(tabs)
        row.scrollToPosition(tabs.indexOfFirst { it.selected }.coerceAtLeast(0))
    }

    override fun onDestroyView() {
        loads.values.forEach { it.unsubscribe() }
        loads.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? PageContainerActivity)?.onPageResumed(this)
    }

    /** Names the page by what it loaded, e.g. a competition. */
    protected fun showTitle(title: String?) {
        pageTitle = title
        if (isResumed) (activity as? PageContainerActivity)?.onPageResumed(this)
    }

    override fun getToolbar(): Toolbar? = null

    override fun isBackButtonVisible(): Boolean = pageItem == null

    override fun getTitle(): String? = pageTitle ?: pageItem?.name ?: (arguments?.getSerializable(RouterImpl.ARG_ITEM) as? NamedItem)?.name

    private companion object {
        /** How close to the end of a paged list its next items load. */
        const val NEAR_END = 5
    }
}
