package com.talnemex.features.payments

import android.content.res.Resources
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.smartphone.R
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Ends a subscription for a product screen: asks the user whether to (the question goes to
 * [setAlert]), sends it, and then hands the screen's router to [onUnsubscribed], which leaves the screen.
 */
class UnsubscriptionHelper(
    private val resources: Resources,
    private val setAlert: (AlertDialogState?) -> Unit,
    private val onUnsubscribed: ((Router) -> Unit) -> Unit
) {
    suspend fun unsubscribe(subscription: SubscriptionItem) {
        val confirmed = suspendCancellableCoroutine<Boolean> { continuation ->
            setAlert(AlertDialogState(
                resources.getString(R.string.unsubscribe),
                resources.getString(R.string.unsubscribe_question, subscription.name.orEmpty()),
                resources.getString(R.string.yes),
                resources.getString(R.string.no)
            ) {
                setAlert(null)
                continuation.resume(it == AlertDialogState.Result.POSITIVE)
            })
        }
        if (confirmed) {
            UserPurchases.unsubscribe(subscription)
            onUnsubscribed { it.goBack() }
        }
    }
}
