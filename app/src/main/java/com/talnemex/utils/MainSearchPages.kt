package com.talnemex.utils

import com.talnemex.app.Page

/** The pages of search results, whose title is the query. */
object MainSearchPages {
    private val pages = setOf(
        Page.SEARCH, Page.SEARCH_CHANNELS_LIST, Page.SEARCH_MOVIES_LIST, Page.SEARCH_AUDIOSHOWS_LIST,
        Page.SEARCH_SERIALS_LIST, Page.SEARCH_ONLINE_EVENTS_LIST
    )

    fun isSearchPage(page: String?): Boolean = page in pages
}
