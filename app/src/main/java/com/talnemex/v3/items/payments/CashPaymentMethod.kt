/*
 * Builds a cash payment option for a subscription plan, with a localized title and the URL of the
 * cash payment instructions.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.lib.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price

class CashPaymentMethod(
    val instructionsUrl: String,
    type: String,
    price: Price) : IndirectPaymentMethodItem(type, price) {

    override val title: String? = TvApplication.getInstance().getString(R.string.payment_cash)

    companion object {
        // Returns null when data.instructionsUrl is null, so no cash option exists without
        // instructions.
        fun fromData(data: PaymentMethodData, plan: PaymentPlan.SubscriptionPlan): CashPaymentMethod? =
            data.instructionsUrl?.let { CashPaymentMethod(it, TYPE_CASH, plan.price) }
    }
}
