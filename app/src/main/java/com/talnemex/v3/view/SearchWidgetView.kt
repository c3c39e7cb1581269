/*
 * Connects the search widget's listener to the presenter, so opening, closing, typing and
 * submitting all go through SearchWidgetPresenter, and shows the presenter's states as a plain
 * suggestion list. Every layout piece is nullable and used null-safely, so a screen without search
 * can still build this view. Presenter calls are skipped while no presenter is attached. Voice
 * results reach this view only when the activity forwards its results to handleActivityResult.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.items.SearchSuggestionItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.SearchWidgetPresenter
import com.talnemex.widgets.MaterialSearchView

/**
 * The search field over the main screen's toolbar, opened by the toolbar's search item, and the
 * suggestions under it. A spoken query (the voice search's result) is submitted as typed.
 */
class SearchWidgetView(
    private val activity: FragmentActivity,
    private val searchLayout: LinearLayout?,
    private val searchView: MaterialSearchView?,
    searchResult: RecyclerView?,
    @Suppress("unused") private val router: Router
) : MvpView<SearchWidgetPresenter>(), SearchWidget.View {
    /**
     * One adapter serves the whole life of the view; showState only replaces its items.
     */
    private val suggestions = SuggestionsAdapter()

    init {
        searchResult?.layoutManager = LinearLayoutManager(activity)
        searchResult?.adapter = suggestions
        // The layout stays hidden until the field opens; the listener below keeps it in step with
        // the field.
        searchLayout?.setVisible(false)
        searchView?.listener = object : MaterialSearchView.Listener {
            override fun onSearchOpened() {
                searchLayout?.setVisible(true)
                presenter?.onSearchOpened()
            }

            override fun onSearchClosed() {
                searchLayout?.setVisible(false)
                presenter?.onSearchClosed()
            }

            override fun onQueryChanged(query: String) {
                presenter?.onQueryChanged(query)
            }

            override fun onQuerySubmitted(query: String) {
                presenter?.onQuerySubmitted(query)
            }
        }
    }

    /** The toolbar's search item opens the search field. */
    fun setMenuItem(item: MenuItem?) {
        item?.setOnMenuItemClickListener {
            searchView?.showSearch()
            true
        }
    }

    override fun showState(state: SearchWidget.State) {
        // Any state other than Loaded, loading included, clears the list.
        suggestions.items = (state as? SearchWidget.State.Loaded)?.suggestions.orEmpty()
    }

    /**
     * false when there is no search view.
     */
    override fun isSearchOpen(): Boolean = searchView?.isSearchOpen == true

    override fun closeSearch() {
        searchView?.closeSearch()
    }

    /** Takes the voice search's result; false for any other. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes are left for the caller to handle.
        if (requestCode != VOICE_SEARCH_REQUEST) return false
        if (resultCode == Activity.RESULT_OK) {
            // Only the first result is used. A cancelled or empty result does nothing but still
            // counts as handled.
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let {
                // The heard text is put into the field before it is submitted, so the user sees
                // what was recognised.
                searchView?.setQuery(it)
                presenter?.onQuerySubmitted(it)
            }
        }
        return true
    }

    private inner class SuggestionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<SearchSuggestionItem> = emptyList()
            set(value) {
                // Each assignment redraws the whole list, with no diffing.
                field = value
                notifyDataSetChanged()
            }

        /**
         * Rows are bare TextViews built in code; setPadding takes pixels, not dp.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { setPadding(32, 24, 32, 24) }
        ) {}

        /**
         * The text is the name and then a top match's current event, two spaces apart;
         * listOfNotNull drops a missing part, so it leaves no stray gap.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).text = listOfNotNull(item.name, (item.info as? SearchSuggestionItem.Info.TopMatch)?.currentEvent)
                .joinToString("  ")
            // The listener captures this row's item, so rebinding the row replaces it with the new
            // item.
            holder.itemView.setOnClickListener { presenter?.onSuggestionSelected(item) }
        }

        override fun getItemCount() = items.size
    }

    companion object {
        /**
         * The request code that handleActivityResult treats as the voice search's result.
         */
        const val VOICE_SEARCH_REQUEST = 9001
    }
}
