package com.talnemex.analytics

import com.talnemex.libcommonutils.Analytics
import com.talnemex.v3.items.PlayableContent

/**
 * The player's analytics events, sent as actions through [Analytics]: what is played, which
 * content's screen is shown, and the content being watched now (its "index": one event each time
 * it changes, none for the same content again).
 */
object AnalyticsManager {
    private const val CATEGORY_PLAYER = "player"
    private const val CATEGORY_SHOW = "show"

    private var indexedContent: PlayableContent? = null

    fun sendIndex(content: PlayableContent?) {
        if (content?.id != indexedContent?.id) {
            indexedContent = content
            content?.let { Analytics.sendAction(CATEGORY_PLAYER, "index", it.type.name.lowercase() + "/" + it.id, 0) }
        }
    }

    fun eventPlay(content: PlayableContent?) {
        content?.let { Analytics.sendAction(CATEGORY_PLAYER, "play", it.type.name.lowercase() + "/" + it.id, 0) }
    }

    fun closePlayerInMinimizableLayout() = Analytics.sendAction(CATEGORY_PLAYER, "close_minimized", null, 0)

    fun showChannel(slug: String?) = show("channel", slug)
    fun showMovie(slug: String?) = show("movie", slug)
    fun showCatchup(id: String?) = show("catchup", id)
    fun showSeries(slug: String?) = show("series", slug)
    fun showMatch(id: String?) = show("match", id)
    fun showNews(slug: String?) = show("news", slug)

    private fun show(type: String, label: String?) = Analytics.sendAction(CATEGORY_SHOW, type, label, 0)
}
