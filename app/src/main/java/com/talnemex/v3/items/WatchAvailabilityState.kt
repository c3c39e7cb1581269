package com.talnemex.v3.items

import com.talnemex.utils.SentenceWithLinks

/** Whether the content may be watched now, and if not, what stands in the way. */
sealed class WatchAvailabilityState {
    object Loading : WatchAvailabilityState()

    /** It plays; [pinRequired]: after the parental PIN. [watchedPercents]: how much was watched before. */
    data class ReadyToWatch(val pinRequired: Boolean, val watchedPercents: Float? = null) : WatchAvailabilityState()

    data class Unavailable(val message: String? = null) : WatchAvailabilityState()

    /** The content is for adults: the user is asked whether they are one. */
    data class AdultCheckRequired(val minAge: Int) : WatchAvailabilityState()

    /** The user said they are not an adult. */
    data class BlockedByAgeRestriction(val minAge: Int) : WatchAvailabilityState()

    /** The licence agreement ([sentence], with its links) is to be accepted first. */
    data class EulaAcceptanceRequired(val sentence: SentenceWithLinks) : WatchAvailabilityState()

    data class RestrictedForPlatform(val platforms: List<String>) : WatchAvailabilityState()

    /** The subscription that gives the content is not paid. */
    object UnpaidSubscription : WatchAvailabilityState()

    /** The content is to be bought or subscribed to ([options]), by a signed-in user. */
    sealed class WithPurchases : WatchAvailabilityState() {
        abstract val options: PurchaseOptions

        data class AuthRequired(override val options: PurchaseOptions) : WithPurchases()
        data class PurchaseRequired(override val options: PurchaseOptions) : WithPurchases()
    }
}
