/*
 * Shows the movies: each load hands the fragment's one list interactor through paged to
 * showUpdatedItems.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.interactors.movies.GetMoviesInteractor
import com.talnemex.v3.items.params.PaginationWithFiltersParams

/** The movies. */
class MoviesPageFragment : ItemsPageFragment() {
    /**
     * Built once per fragment, so every load reuses the same interactor and its
     * pagination-and-filter params.
     */
    private val movies = ObserveListStateWithReloadInteractor(GetMoviesInteractor(), PaginationWithFiltersParams())

    override fun load() = showUpdatedItems(paged(movies))
}
