package com.talnemex.v3.interactors.pages

import com.talnemex.cache.ApiDefinedPagesCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.PageItem
import rx.Single

/** The page the server marks as the main one; fails if it marks none. */
class GetMainPageInteractor : SingleInteractor<PageItem, NoParams> {
    override fun interact(params: NoParams): Single<PageItem> = ApiDefinedPagesCache.get().map { pages ->
        pages.firstOrNull { it.id == ApiDefinedPagesCache.cachedMainPageId } ?: throw NoSuchElementException("no main page")
    }
}
