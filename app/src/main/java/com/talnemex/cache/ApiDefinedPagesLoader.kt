package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.v3.items.PageItem
import rx.Single

/**
 * Loads the pages the server defines and keeps them, and the main page's id, in
 * ApiDefinedPagesCache. An invalid-parameter error is tried again, up to the default retry count.
 */
internal class ApiDefinedPagesLoader : Single<List<PageItem>>(OnSubscribe<List<PageItem>> { subscriber ->
    Api().getPages()
        .retry { count, error -> count <= ApiDefinedPagesCache.defaultRetryCount && ApiDefinedPagesCache.isRetryNeeded(error) }
        .map { pages -> pages.mapNotNull(PageItem::fromDto) }
        .doOnSuccess { pages ->
            ApiDefinedPagesCache.cachedPagesInternal = pages
            ApiDefinedPagesCache.cachedMainPageIdInternal = pages.firstOrNull { it.isMain }?.id
        }
        .subscribe(subscriber)
})
