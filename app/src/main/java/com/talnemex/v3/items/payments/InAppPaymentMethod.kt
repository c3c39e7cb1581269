/*
 * In-app purchase option that carries the store sku, with a fixed localized title read at
 * construction.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class InAppPaymentMethod(type: String, val sku: String, price: Price) : PaymentMethodItem(type = type, price = price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_in_app)
}
