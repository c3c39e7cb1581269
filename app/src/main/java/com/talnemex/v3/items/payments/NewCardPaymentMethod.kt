/*
 * New-card payment option whose title, and therefore its default id, comes from the
 * payment_new_card string.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class NewCardPaymentMethod(type: String, price: Price) : IndirectPaymentMethodItem(type, price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_new_card)
}
