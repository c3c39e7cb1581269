package com.talnemex.v3.navigation

import android.app.Activity
import android.os.Bundle
import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.pagemanager.PageManager
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PageItem

/**
 * Opens pages through PageManager, which starts the screen registered for each. A page's
 * arguments: "item" (the page's item), "id" (the content's id), "stage_id".
 */
open class RouterImpl(protected val activity: Activity) : Router {

    override fun showPage(page: PageItem) = show(page.action, bundleOf(ARG_ITEM to page))

    override fun showCollectionDetails(collection: NamedItem) = show(Page.COLLECTION, bundleOf(ARG_ITEM to collection))

    override fun showCompetitionEventsCalendar(competitionId: String) =
        show(Page.COMPETITION_EVENTS, bundleOf(ARG_ID to competitionId))

    override fun showCompetitionMatchesList(competitionId: String) =
        show(Page.COMPETITION_MATCHES, bundleOf(ARG_ID to competitionId))

    override fun showTournamentGroupTable(competitionId: String, stageId: String) =
        show(Page.COMPETITION_TABLES, bundleOf(ARG_ID to competitionId, ARG_STAGE_ID to stageId))

    override fun showSignleTableStage(competitionId: String, stageId: String) =
        show(Page.SINGLE_STAGE_TABLE, bundleOf(ARG_ID to competitionId, ARG_STAGE_ID to stageId))

    override fun showFavoriteChannels() = show(Page.FAVORITE_CHANNELS, null)

    override fun showFavoriteMovies() = show(Page.FAVORITE_MOVIES, null)

    override fun showWatchHistory() = show(Page.CONTINUE_WATCHING, null)

    protected fun show(page: String, args: Bundle?) = PageManager.getInstance().showPage(page, args)

    companion object {
        const val ARG_ITEM = "item"
        const val ARG_ID = "id"
        const val ARG_STAGE_ID = "stage_id"
    }
}
