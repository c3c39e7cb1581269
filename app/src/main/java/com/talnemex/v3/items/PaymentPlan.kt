package com.talnemex.v3.items

import java.io.Serializable

/** A way to pay for a content or product. */
sealed class PaymentPlan : Serializable {
    abstract val id: String
    abstract val price: String?

    /** A subscription's period and price. */
    data class SubscriptionPlan(override val id: String, override val price: String?) : PaymentPlan()

    /** A rent (TVOD) or a purchase (EST) of a content. */
    data class RentPlan(override val id: String, override val price: String?, val type: Type) : PaymentPlan() {
        enum class Type { TVOD, EST }
    }
}
