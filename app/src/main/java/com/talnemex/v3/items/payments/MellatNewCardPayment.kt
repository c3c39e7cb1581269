/*
 * Mellat new-card option that reuses the payment_new_card title, so its title-based id equals
 * NewCardPaymentMethod's.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.Price

class MellatNewCardPayment(type: String, price: Price) : IndirectPaymentMethodItem(type, price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_new_card)
}
