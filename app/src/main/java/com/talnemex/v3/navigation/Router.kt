package com.talnemex.v3.navigation

import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PageItem

/** Where the screens lead: the pages they open. */
interface Router {
    /** A page that the server defines, in the screen that shows its type. */
    fun showPage(page: PageItem)

    fun showCollectionDetails(collection: NamedItem)

    fun showCompetitionEventsCalendar(competitionId: String)

    fun showCompetitionMatchesList(competitionId: String)

    fun showTournamentGroupTable(competitionId: String, stageId: String)

    fun showSignleTableStage(competitionId: String, stageId: String)

    fun showFavoriteChannels()

    fun showFavoriteMovies()

    fun showWatchHistory()
}
