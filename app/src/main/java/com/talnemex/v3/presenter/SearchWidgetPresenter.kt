package com.talnemex.v3.presenter

import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.tasks.toTask
import com.talnemex.pagemanager.PageManager
import com.talnemex.utils.SearchSuggestionsHelper
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.interactors.ObserveSearchWidgetStateInteractor
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.SearchSuggestionItem

/**
 * The main screen's search: while the search field is open, suggestions for its query; a
 * submitted query opens the search page (and is kept as a suggestion); a best match opens its
 * content.
 */
class SearchWidgetPresenter : MvpPresenter<SearchWidget.View>() {
    private val suggestionsHelper = SearchSuggestionsHelper(ApplicationBase.instance)
    private val state = ObserveSearchWidgetStateInteractor { suggestionsHelper }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(state.interact(NoParams()).toTask { withView { showState(it) } })
    }

    fun onSearchOpened() = state.setVisibility(true)

    fun onSearchClosed() = state.setVisibility(false)

    fun onQueryChanged(query: String) = state.onQueryChanged(query)

    fun onQuerySubmitted(query: String) {
        if (query.isBlank()) return
        suggestionsHelper.addQuery(query)
        withView { closeSearch() }
        PageManager.getInstance().showPage(Page.SEARCH, bundleOf(ARG_QUERY to query.trim()))
    }

    fun onSuggestionSelected(suggestion: SearchSuggestionItem) {
        val match = suggestion.info as? SearchSuggestionItem.Info.TopMatch
        if (match == null) {
            onQuerySubmitted(suggestion.name.orEmpty())
            return
        }
        withView { closeSearch() }
        val page = when (match.type) {
            ContentType.Channel -> Page.CHANNEL_DETAILS
            ContentType.Movie -> Page.MOVIE_DETAILS
            ContentType.Series -> Page.SERIAL_DETAILS
        }
        PageManager.getInstance().showPage(page, bundleOf("id" to match.id))
    }

    /** Closes the open search field; false when it is closed. */
    fun handleBack(): Boolean = view?.takeIf { it.isSearchOpen() }?.let { it.closeSearch(); true } ?: false

    companion object {
        /** The search page's argument: the query. */
        const val ARG_QUERY = "query"
    }
}
