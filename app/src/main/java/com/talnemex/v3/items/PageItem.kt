package com.talnemex.v3.items

import com.talnemex.app.Page
import com.talnemex.v3.dto.PageDto
import java.io.Serializable

/** A page of the app that the server defines; [action] is the Page that shows it. */
data class PageItem(
    val id: String,
    val slug: String?,
    val name: String?,
    val action: String,
    val isMain: Boolean
) : Serializable {
    companion object {
        /** The screens that show the server's page types. */
        private val actions = mapOf(
            "blocks" to Page.BLOCKS_PAGE,
            "navigation" to Page.NAVIGATION_PAGE,
            "channels" to Page.TV,
            "epg" to Page.EPG,
            "radio" to Page.RADIO,
            "movies" to Page.MOVIES,
            "series" to Page.SERIALS,
            "collection" to Page.COLLECTION,
            "favorite_channels" to Page.FAVORITE_CHANNELS,
            "favorite_movies" to Page.FAVORITE_MOVIES,
            "continue_watching" to Page.CONTINUE_WATCHING,
            "competition_events" to Page.COMPETITION_EVENTS,
            "competition_matches" to Page.COMPETITION_MATCHES,
            "competition_tables" to Page.COMPETITION_TABLES
        )

        /** The page, or null for a type that no screen of the app shows. */
        fun fromDto(dto: PageDto): PageItem? = actions[dto.type]?.let { action ->
            PageItem(dto.id, dto.slug, dto.name, action, dto.main == true)
        }
    }
}
