package com.talnemex.v3.fragment

import androidx.annotation.StringRes
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.FavoritesManager
import com.talnemex.v3.interactors.list.ObserveListStateWithReloadInteractor
import com.talnemex.v3.items.params.PaginatedByIdsParams

/**
 * The signed-in user's favourites of [manager], loaded by their ids with [getByIds] and listed as
 * [rowOf] gives them; the list follows what is added and removed.
 */
abstract class FavoritesPageFragment<T : Any>(
    private val manager: FavoritesManager,
    private val getByIds: SingleInteractor<ItemsChunk<PaginatedByIdsParams, T>, PaginatedByIdsParams>,
    @StringRes private val title: Int
) : ItemsPageFragment() {
    override fun load() = showUpdatedItems(manager.observeFavoriteIds().switchMap { ids ->
        paged(ObserveListStateWithReloadInteractor(getByIds, PaginatedByIdsParams(ids.toList()))).map { items -> items.map(::rowOf) }
    })

    protected open fun rowOf(item: T): Any = item

    override fun getTitle(): String = getString(title)
}
