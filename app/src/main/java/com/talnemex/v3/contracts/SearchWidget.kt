package com.talnemex.v3.contracts

import com.talnemex.v3.items.SearchSuggestionItem

/** The search widget of the main screen: its query field and the suggestions under it. */
interface SearchWidget {
    interface View {
        fun showState(state: State)

        fun isSearchOpen(): Boolean

        fun closeSearch()
    }

    sealed class State {
        /** The widget is hidden. */
        object Empty : State()

        class Loaded(val suggestions: List<SearchSuggestionItem>) : State()
    }
}
