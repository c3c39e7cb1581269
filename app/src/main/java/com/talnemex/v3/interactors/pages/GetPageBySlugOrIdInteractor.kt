package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.v3.items.PageItem
import rx.Single

/** Finds a page the server defines by its slug or its id. */
class GetPageBySlugOrIdInteractor {
    /** The page, or null if none has that slug or id. */
    fun getPage(slugOrId: String): Single<PageItem?> = ApiDefinedPagesCache.get().map { pages ->
        pages.firstOrNull { it.slug == slugOrId } ?: pages.firstOrNull { it.id == slugOrId }
    }
}
