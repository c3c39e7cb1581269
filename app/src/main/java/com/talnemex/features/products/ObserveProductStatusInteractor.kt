package com.talnemex.features.products

import com.talnemex.api.TokenAuthenticator
import com.talnemex.features.payments.UserPurchases
import rx.Observable

/** Where the user stands with a product, now and after each purchase or unsubscription; without a signed-in user, it is available. */
class ObserveProductStatusInteractor {
    fun observe(productId: String): Observable<ProductStatus> =
        if (!TokenAuthenticator.getInstance().isUserAuthorized) {
            Observable.just(ProductStatus.AvailableForSubscription(null))
        } else {
            Observable.combineLatest(UserPurchases.observeSubscriptions(), UserPurchases.observe()) { subscriptions, purchases ->
                ProductStatus.of(productId, subscriptions, purchases)
            }
        }
}
