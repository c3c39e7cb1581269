/*
 * Turns main-screen navigation requests into router calls after resolving pages, page blocks or
 * competitions through interactors. Each request runs inside doWhenViewReady and
 * runWhileViewAttached, and it navigates through view?.router, so there is no navigation while no
 * view is set. A page lookup that finds nothing falls back to the main page, while a block lookup
 * that finds nothing does nothing. Back handling is delegated to a child search presenter bound to
 * the view's search widget view.
 */
package com.talnemex.smartphone.screens.main

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor
import com.talnemex.v3.interactors.pages.GetMainPageInteractor
import com.talnemex.v3.interactors.pages.GetPageBlockByIdInteractor
import com.talnemex.v3.interactors.pages.GetPageBySlugOrIdInteractor
import com.talnemex.v3.items.CompetitionStageItem
import com.talnemex.v3.items.PageBlockType
import com.talnemex.v3.presenter.SearchWidgetPresenter

class MainScreenPresenter : MvpPresenter<MainScreen.View>(), MainScreen.Presenter {

    internal val findPage = GetPageBySlugOrIdInteractor()

    internal val findBlockById = GetPageBlockByIdInteractor()

    private val getCompetition = GetCompetitionByIdInteractor()

    internal val getMainPage = GetMainPageInteractor()

    fun tryLaunchPageByIdOrSlug(params: String) {
        doWhenViewReady {
            runWhileViewAttached(
                findPage.getPage(params).toTask(onSuccess = {
                    // Fall back to the main page when nothing matches
                    if (it != null) {
                        view?.router?.showPage(it)
                    } else {
                        launchMainPage()
                    }
                })
            )
        }
    }

    fun launchMainPage() {
        doWhenViewReady {
            runWhileViewAttached(
                getMainPage.toTask { page -> view?.router?.showPage(page) }
            )
        }
    }

    fun tryLaunchBlockPageById(id: String) {
        doWhenViewReady {
            runWhileViewAttached(
                findBlockById.getPageBlock(id).toTask(onSuccess = {
                    if (it != null) {
                        // Tournament tables need a further competition lookup before they can
                        // navigate; every other listed block type navigates straight from the
                        // block's own data.
                        when (val type = it.type) {
                            is PageBlockType.CollectionBlock -> view?.router?.showCollectionDetails(type.collectionItem)
                            is PageBlockType.TournamentTables -> loadAndShowTournamentTableBlockPage(type)
                            is PageBlockType.CompetitionEventsCalendar -> view?.router?.showCompetitionEventsCalendar(
                                type.competitionId
                            )
                            is PageBlockType.MatchesList -> view?.router?.showCompetitionMatchesList(
                                type.competitionId
                            )
                            PageBlockType.FavoriteChannels -> view?.router?.showFavoriteChannels()
                            PageBlockType.FavoriteMovies -> view?.router?.showFavoriteMovies()
                            PageBlockType.ContinueWatching -> view?.router?.showWatchHistory()
                        }
                    }
                })
            )
        }
    }

    /**
     * Runs its own competition task without doWhenViewReady, since it is reached from inside a
     * task that has already started.
     */
    internal fun loadAndShowTournamentTableBlockPage(blockType: PageBlockType.TournamentTables) {
        runWhileViewAttached(
            getCompetition.toTask(blockType.competitionId) { competition ->
                val stage = if (blockType.stageId != null)
                    competition.stages.find { it.id == blockType.stageId }
                else
                    competition.stages.firstOrNull()
                // A null stage or a stage kind other than group or single-table leads to no
                // navigation.
                when (stage) {
                    is CompetitionStageItem.GroupStage -> view?.router?.showTournamentGroupTable(
                        competition.id,
                        stage.id
                    )
                    is CompetitionStageItem.SingleTableStage -> view?.router?.showSignleTableStage(
                        competition.id,
                        stage.id
                    )
                }
            }
        )
    }

    /**
     * The child presenter is bound through bindChildTo, with the view's searchWidgetView as its
     * view.
     */
    val searchWidget: SearchWidgetPresenter = bindChildTo(SearchWidgetPresenter()) { searchWidgetView }

    /**
     * The result comes only from the search widget, so back is reported as handled only when that
     * widget consumes it.
     */
    fun handleBack(): Boolean {
        return searchWidget.handleBack()
    }
}
