package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.search.SearchInteractor
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.presenter.SearchWidgetPresenter
import rx.Observable

/** All that the search (its "query", which is its title) finds of one [type]; none for a kind the search doesn't find. */
abstract class SearchTypeResultFragment(private val type: ContentByProductSegment.Type?) : ItemsPageFragment() {
    override fun load() = showUpdatedItems(
        type?.let { SearchInteractor().interactAll(title.orEmpty(), it).toObservable() } ?: Observable.just(emptyList())
    )

    override fun getTitle(): String? = arguments?.getString(SearchWidgetPresenter.ARG_QUERY)
}

class ChannelsSearchResultFragment : SearchTypeResultFragment(ContentByProductSegment.Type.CHANNELS)

class MoviesSearchResultFragment : SearchTypeResultFragment(ContentByProductSegment.Type.MOVIES)

class SeriesSearchResultFragment : SearchTypeResultFragment(ContentByProductSegment.Type.SERIES)

class AudioshowSearchResultFragment : SearchTypeResultFragment(ContentByProductSegment.Type.AUDIOSHOWS)

/** The events on air that the search finds. */
class EventsSearchResultFragment : SearchTypeResultFragment(ContentByProductSegment.Type.ONLINE_EVENTS)
