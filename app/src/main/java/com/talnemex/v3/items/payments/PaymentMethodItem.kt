/*
 * Defines the common base for payment options and the factory that turns a plan's supported method
 * codes into concrete items. fromData walks the codes in order and expands existing_card into one
 * item per saved card. It maps every other code through createMethodItems, which returns null for
 * codes it cannot serve, and those nulls are then dropped. Each item keeps its type code and
 * price, so price formatting can depend on both.
 */
package com.talnemex.v3.items.payments

import android.content.res.Resources
import com.talnemex.difflist.WithId
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.Price
import java.io.Serializable

abstract class PaymentMethodItem(val warningRequired: Boolean = false, val type: String, val price: Price) : Serializable, WithId {
    companion object {
        const val TYPE_CASH = "cash"
        const val TYPE_NEW_CARD = "new_card"
        const val TYPE_EXISTING_CARD = "existing_card"
        const val TYPE_EXTERNAL = "external"
        const val TYPE_OPERATOR = "operator"
        const val TYPE_IN_APP = "android_in_app"
        const val TYPE_PROMO = "promo_code"
        const val TYPE_NEW_CARD_MELLAT = "mellat_new_card"

        /**
         * Example: codes [existing_card, cash, promo_code] with two cards and a null cash URL
         * yield two card items and then one promo item. With no cards, existing_card contributes
         * nothing.
         */
        fun fromData(plan: PaymentPlan, cards: List<CardItem>, cashPaymentInstructionsUrl: String?): List<PaymentMethodItem> {
            return plan.price.supportedPaymentMethods().flatMap { method ->
                if (method == TYPE_EXISTING_CARD) {
                    cards.map { ExistingCardPaymentMethodItem.fromData(it, plan) }

                } else {
                    listOf(createMethodItems(method, plan, cashPaymentInstructionsUrl))
                }
            }.filterNotNull()
        }

        private fun createMethodItems(method: String, plan: PaymentPlan, cashPaymentInstructionsUrl: String?): PaymentMethodItem? = when (method) {
            TYPE_NEW_CARD -> NewCardPaymentMethod(method, plan.price)
            TYPE_NEW_CARD_MELLAT -> MellatNewCardPayment(method, plan.price)
            TYPE_CASH -> cashPaymentInstructionsUrl?.let { CashPaymentMethod(it, method, plan.price) }
            TYPE_EXTERNAL -> ExternalPaymentMethod(method, plan.price)
            TYPE_PROMO -> PromoPaymentMethodItem(method, plan.price)
            TYPE_OPERATOR -> OperatorPaymentMethodItem(method, plan.price)
            // Offered only for a SubscriptionPlan that has an inAppSku while InAppBilling reports
            // the service available, and null otherwise.
            TYPE_IN_APP -> (plan as? PaymentPlan.SubscriptionPlan)
                ?.let {
                    if (it.inAppSku != null && InAppBilling.serviceAvailable)
                        InAppPaymentMethod(method, it.inAppSku, plan.price)
                    else null
                }
            else -> null
        }
    }

    /**
     * The id defaults to the title, or to an empty string when the title is null.
     * ExistingCardPaymentMethodItem overrides it with the card id.
     */
    override val id: String get() = title.orEmpty()
    abstract val title: String?

    fun getFormattedPrice(
        resources: Resources,
        withSecondaryText: Boolean = false,
        withCondition: Boolean = false,
        asMinPrice: Boolean = false
    ): Price.FormattedPrice =
        price.format(resources, type, withSecondaryText, withCondition, asMinPrice)
}
