package com.talnemex.v3.interactors.pages

import com.talnemex.api.Api
import com.talnemex.api.ApiError
import com.talnemex.v3.items.PageBlockItem
import rx.Single

/** Finds a block of the pages by its id. */
class GetPageBlockByIdInteractor {
    /** The block, or null if the server has none by that id or it is of a type the app doesn't show. */
    fun getPageBlock(id: String): Single<PageBlockItem?> = Api().getPageBlock(id)
        .map<PageBlockItem?> { PageBlockItem.fromDto(it) }
        .onErrorResumeNext { error ->
            if (error is ApiError && error.hasStatus(404)) Single.just(null) else Single.error(error)
        }
}
