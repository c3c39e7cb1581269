/*
 * Promo-code payment option with warningRequired explicitly false and a localized title read at
 * construction.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class PromoPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(warningRequired = false, type = type, price = price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_promo)
}
