/*
 * Payment option for paying outside the app, with a fixed localized title read once at
 * construction.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class ExternalPaymentMethod(type: String, price: Price) : IndirectPaymentMethodItem(type, price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_external)
}
