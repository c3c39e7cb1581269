/*
 * Operator payment option, flagged warningRequired true, with a localized title read once when the
 * item is built.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class OperatorPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(
    warningRequired = true,
    type = type,
    price = price
) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_operator)
}
