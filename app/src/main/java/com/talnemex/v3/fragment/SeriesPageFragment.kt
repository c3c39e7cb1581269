/*
 * Shows the series: each load hands the fragment's one list interactor, built with pagination
 * params, through paged to showUpdatedItems.
 */
package com.talnemex.v3.fragment

import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.interactors.series.GetSeriesInteractor
import com.talnemex.v3.items.params.PaginationParams

/** The series. */
class SeriesPageFragment : ItemsPageFragment() {
    private val series = ObserveListStateWithReloadInteractor(GetSeriesInteractor(), PaginationParams())

    override fun load() = showUpdatedItems(paged(series))
}
