/*
 * Maps a block's type string to what it holds. Unknown types and blocks lacking the id they need
 * map to null, and PageBlockItem.fromDto then returns null for them.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.PageBlockDto
import java.io.Serializable

/** What a block of a page holds, and so which screen opens it. */
sealed class PageBlockType : Serializable {
    data class CollectionBlock(val collectionItem: NamedItem) : PageBlockType()
    /**
     * The stage id is optional; only the competition id is required.
     */
    data class TournamentTables(val competitionId: String, val stageId: String?) : PageBlockType()
    data class CompetitionEventsCalendar(val competitionId: String) : PageBlockType()
    data class MatchesList(val competitionId: String) : PageBlockType()
    object FavoriteChannels : PageBlockType()
    object FavoriteMovies : PageBlockType()
    object ContinueWatching : PageBlockType()

    companion object {
        /**
         * A collection block needs its collection and the competition kinds need a competition_id;
         * the favourite and continue-watching kinds need nothing more.
         */
        fun fromDto(dto: PageBlockDto): PageBlockType? = when (dto.type) {
            "collection" -> dto.collection?.let { CollectionBlock(NamedItem(it.id, it.name)) }
            "tournament_tables" -> dto.competition_id?.let { TournamentTables(it, dto.stage_id) }
            "competition_events_calendar" -> dto.competition_id?.let { CompetitionEventsCalendar(it) }
            "matches_list" -> dto.competition_id?.let { MatchesList(it) }
            "favorite_channels" -> FavoriteChannels
            "favorite_movies" -> FavoriteMovies
            "continue_watching" -> ContinueWatching
            else -> null
        }
    }
}
