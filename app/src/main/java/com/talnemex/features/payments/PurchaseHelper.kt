package com.talnemex.features.payments

import android.content.res.Resources
import com.talnemex.api.ApiError
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.ProductInfo
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.smartphone.R
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Buys a plan for a purchase screen: asks the user to confirm a payment that charges them at once
 * (a saved card, the operator), asks for their PIN when the server wants it ([pinCodeHelper]),
 * sends the purchase, and hands the screen's router to [onBuyCompleted] for the payment service's
 * form when the payment is finished there. Alerts go to [setAlert] (null: none).
 */
class PurchaseHelper(
    private val resources: Resources,
    private val pinCodeHelper: PinCodeValidationHelper,
    private val setAlert: (AlertDialogState?) -> Unit,
    private val onBuyCompleted: ((Router) -> Unit) -> Unit
) {
    /** Subscribes to the product [info] by its [plan], paid with [method]. */
    suspend fun purchase(info: ProductInfo, plan: PaymentPlan.SubscriptionPlan, method: PaymentMethodItem) =
        buy(info.name, plan, method) {}

    /** Rents or buys a content by its [plan], paid with [method]; [onPaid] when it is paid at once. */
    suspend fun topup(plan: PaymentPlan.RentPlan, method: PaymentMethodItem, onPaid: () -> Unit) =
        buy(null, plan, method, onPaid)

    /** Hands [onStatus] where the payment for [identity] stands, now and at each change. */
    suspend fun onPaymentStatus(identity: ProductIdentity, onStatus: (PaymentStatus) -> Unit) =
        UserPurchases.observeStatus(identity).toFlow().collect { onStatus(it) }

    private suspend fun buy(name: String?, plan: PaymentPlan, method: PaymentMethodItem, onPaid: () -> Unit) {
        if (method is InAppPaymentMethod) {
            if (InAppBilling.purchase(method.sku)) onPaid() else alert(resources.getString(R.string.payment_not_completed))
            return
        }
        val price = method.getFormattedPrice(resources).text
        val question = if (name == null) resources.getString(R.string.payment_confirm, price, method.title)
        else resources.getString(R.string.payment_confirm_product, price, method.title, name)
        if (method.warningRequired && !confirm(question)) return
        var pin: String? = null
        while (true) {
            val payment = try {
                UserPurchases.purchase(plan.id, method, pin)
            } catch (e: ApiError) {
                if (e.hasError(INVALID_PIN)) pinCodeHelper.wrongPin()
                if (!e.hasError(PIN_REQUIRED) && !e.hasError(INVALID_PIN)) return alert(resources.getString(R.string.payment_failed))
                pin = pinCodeHelper.requestPin() ?: return
                continue
            }
            when {
                payment.isError -> alert(payment.errorReason?.message ?: resources.getString(R.string.payment_failed))
                payment.isPending -> payment.formUrl?.let { url -> onBuyCompleted { router -> router.showPaymentForm(url) } }
                else -> onPaid()
            }
            return
        }
    }

    private fun alert(message: String) =
        setAlert(AlertDialogState(null, message, resources.getString(R.string.ok), null) { setAlert(null) })

    private suspend fun confirm(message: String): Boolean = suspendCancellableCoroutine { continuation ->
        setAlert(AlertDialogState(null, message, resources.getString(R.string.yes), resources.getString(R.string.no)) {
            setAlert(null)
            continuation.resume(it == AlertDialogState.Result.POSITIVE)
        })
    }

    private companion object {
        /** The server's answers to a purchase without the user's PIN, and with a wrong one. */
        const val PIN_REQUIRED = "pin_required"
        const val INVALID_PIN = "invalid_pin"
    }
}
