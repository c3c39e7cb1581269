/*
 * Holds one shared, cached Single of page items produced by ApiDefinedPagesLoader. It also holds a
 * retry count read once from resources, plus the last main page id and page list, which internal
 * code writes and callers read.
 */
package com.talnemex.cache

import com.talnemex.api.ApiError
import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.items.PageItem
import rx.Single

object ApiDefinedPagesCache {
    internal val defaultRetryCount: Int = TvApplication.getInstance()
        .resources.getInteger(R.integer.try_count_before_offline)
    private val cache = RxSingleCache<List<PageItem>>(true) { ApiDefinedPagesLoader() }

    /**
     * Only an ApiError that reports an invalid API parameter counts as retryable; any other error
     * is not.
     */
    internal fun isRetryNeeded(error: Throwable): Boolean {
        return error is ApiError && error.isInvalidApiParameterError()
    }

    fun get(): Single<List<PageItem>> = cache.get()

    /**
     * Writable only inside the module; outside code sees it through the read-only property below.
     */
    internal var cachedMainPageIdInternal: String? = null
    val cachedMainPageId: String?
        get() = cachedMainPageIdInternal

    internal var cachedPagesInternal: List<PageItem>? = null
    val cachedPages: List<PageItem>?
        get() = cachedPagesInternal
}
