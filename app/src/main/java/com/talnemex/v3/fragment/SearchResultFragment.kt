package com.talnemex.v3.fragment

import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.pagemanager.PageManager
import com.talnemex.v3.interactors.search.SearchInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.presenter.SearchWidgetPresenter

/**
 * What the search (its "query", which is its title) finds: the first channels, movies, series,
 * audio shows and events on air found, each kind in a row; choosing a kind's title lists all of
 * that kind.
 */
class SearchResultFragment : ItemsPageFragment() {
    override fun load() = showUpdatedItems(SearchInteractor().interact(title.orEmpty()).toObservable())

    override fun openSegment(segment: SegmentItem) {
        val type = (segment as? SearchResultSegmentItem)?.type ?: return
        PageManager.getInstance().showPage(PAGES.getValue(type), bundleOf(SearchWidgetPresenter.ARG_QUERY to title))
    }

    override fun getTitle(): String? = arguments?.getString(SearchWidgetPresenter.ARG_QUERY)

    private companion object {
        val PAGES = mapOf(
            ContentByProductSegment.Type.CHANNELS to Page.SEARCH_CHANNELS_LIST,
            ContentByProductSegment.Type.MOVIES to Page.SEARCH_MOVIES_LIST,
            ContentByProductSegment.Type.SERIES to Page.SEARCH_SERIALS_LIST,
            ContentByProductSegment.Type.AUDIOSHOWS to Page.SEARCH_AUDIOSHOWS_LIST,
            ContentByProductSegment.Type.ONLINE_EVENTS to Page.SEARCH_ONLINE_EVENTS_LIST
        )
    }
}
