/*
 * Opens a product's purchase flow by its id. This runs in the callback given to
 * validatePinIfRequiredForSecurity, which itself is started through runWhilePresenterAlive.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ProductItem

import kotlinx.coroutines.launch

fun OnlinePlayerScreenPresenter.showProductDetails(product: ProductItem) {
    runWhilePresenterAlive {
        pinCodeValidator.validatePinIfRequiredForSecurity {
            withView {
                router.showProductPurchaseFlow(product.id)
            }
        }
    }
}
