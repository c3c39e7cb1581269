/*
 * Represents one saved card as a payment option that is flagged warningRequired, with the card's
 * id as its id instead of the title-based default.
 */
package com.talnemex.v3.items.payments

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price

class ExistingCardPaymentMethodItem(override val id: String, val card: CardItem, type: String, price: Price) : PaymentMethodItem(warningRequired = true, type = type, price = price) {

    companion object {
        fun fromData(card: CardItem, plan: PaymentPlan) =
            ExistingCardPaymentMethodItem(card.id, card, TYPE_EXISTING_CARD, plan.price)
    }

    /**
     * The title is formatted with card.last4 and resolved once, when the item is constructed.
     */
    override val title: String? =
        TvApplication.getInstance().getString(R.string.payment_existing_card_title, card.last4)
}
