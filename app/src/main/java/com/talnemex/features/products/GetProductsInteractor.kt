package com.talnemex.features.products

import com.talnemex.api.Api
import com.talnemex.v3.items.ProductItem
import rx.Observable

/**
 * Products as a list shows them: each one's name and lowest price. Those of [ids], or those that
 * give the content [contentId], or the [featured] ones; all if none is given.
 */
class GetProductsInteractor(private val api: Api = Api()) {
    fun interact(ids: List<String>? = null, contentId: String? = null, featured: Boolean? = null): Observable<List<ProductItem>> =
        api.getProducts(ids, contentId, featured).toObservable().map { list -> list.map { ProductInfo.fromDto(it).toItem() } }
}
