package com.talnemex.v3.items

/** Where the user's payment for a content stands. */
sealed class PaymentStatus {
    /** Nothing bought, or what was bought has ended. */
    object Idle : PaymentStatus()

    /** A payment for the plan [planId] waits for the payment service. */
    data class Pending(val planId: String) : PaymentStatus()

    /** Bought, and not ended. */
    object Purchased : PaymentStatus()

    /** The last payment failed, for the reason [message]. */
    data class Error(val message: String?) : PaymentStatus()

    companion object {
        /**
         * The status that the user's purchases of a content give at [now]: bought while one is paid
         * and not ended (a rent ends); else that of the last one: pending, failed, or idle.
         */
        fun of(purchases: List<PurchaseItem>, now: Long): PaymentStatus {
            if (purchases.any { it.isActive(now) }) return Purchased
            val last = purchases.maxByOrNull { it.createdAt } ?: return Idle
            return when (last.status) {
                PurchaseItem.PENDING -> Pending(last.planId)
                PurchaseItem.ERROR -> Error(last.errorMessage)
                else -> Idle
            }
        }
    }
}
