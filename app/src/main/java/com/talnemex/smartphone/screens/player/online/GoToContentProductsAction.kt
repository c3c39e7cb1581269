/*
 * Sends the user to a purchase screen for playable content through the presenter's view router.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PurchaseOptions

internal class GoToContentProductsAction(
    private val options: PurchaseOptions?,
    private val content: PlayableContentInfo,
    private val presenter: OnlinePlayerScreenPresenter,
) : () -> Unit {

    override fun invoke() {
        // Read outside withView. A non-null single product skips the list and opens that product's
        // purchase flow by id.
        val singleSubscriptions: ProductItem? = options?.subscriptionOptions?.onlyProduct
        presenter.withView {
            if (singleSubscriptions != null) {
                router.showProductPurchaseFlow(singleSubscriptions.id)
            } else {
                // If there is no single product and contentToPurchase is null, nothing is shown.
                content.contentToPurchase?.let { router.showProductsByContent(it) }
            }
        }
    }
}
