package com.talnemex.v3.interactors.pages

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.SingleInteractor
import rx.Single

/** The items of a collection (by its id), leaving out those the app doesn't list. */
class GetCollectionItemsInteractor : SingleInteractor<List<Any>, String> {
    override fun interact(params: String): Single<List<Any>> = Api().getCollectionItems(params).map { contents ->
        contents.mapNotNull { it.toItem() }
    }
}
