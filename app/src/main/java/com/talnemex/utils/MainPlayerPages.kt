package com.talnemex.utils

import com.talnemex.app.Page

/** The pages that the main screen's player shows (content opened for watching). */
object MainPlayerPages {
    private val pages = setOf(
        Page.CHANNEL_DETAILS, Page.MOVIE_DETAILS, Page.SERIAL_DETAILS, Page.EVENT_DETAILS,
        Page.MATCH_DETAILS, Page.NEWS_DETAILS, Page.MAIN_PLAYER
    )

    fun isPlayerPage(page: String): Boolean = page in pages
}
