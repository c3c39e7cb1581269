package com.talnemex.v3.entities

import com.talnemex.v3.items.SegmentItem
import kotlin.reflect.KClass
import rx.Observable

/** The favourites of [manager] for lists that hold items of [itemClasses]; other lists need none. */
class FavoritesCache(
    private val manager: FavoritesManager,
    private val itemClasses: Set<KClass<*>>
) {
    fun <T : Any> observeFavorites(items: List<T>): Observable<Set<String>> =
        if (items.any(::holdsFavoriteItems)) manager.observeFavoriteIds() else Observable.just(emptySet())

    /** Whether [item], or a segment's item at any depth, is of one of the classes. */
    private fun holdsFavoriteItems(item: Any): Boolean =
        item::class in itemClasses || (item is SegmentItem && item.items.any(::holdsFavoriteItems))
}
