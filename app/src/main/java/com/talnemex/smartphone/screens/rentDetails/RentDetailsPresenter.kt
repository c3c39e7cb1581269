/*
 * Runs a rent-purchase screen. On creation it loads the movie's info and rent plans. It then
 * merges plan selection, the selected plan's payment details, the payment status stream and PIN or
 * dialog overlays into one state, which updateView builds and renders. Choosing a plan clears and
 * reloads its details, and clicking a payment method starts a top-up for the selected plan.
 * Nothing is rendered until plans have loaded or loading has failed.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.PlanDetails
import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem

class RentDetailsPresenter(
    private val content: ContentToPurchase,
    private val type: PaymentPlan.RentPlan.Type,
    private val plan: PaymentPlan.RentPlan?
) : MvpPresenter<RentDetailsContract.View>(), RentDetailsContract.Presenter {

    /**
     * The first callback stores the PIN state and re-renders; the second navigates back through
     * the router when a view is present.
     */
    private val pinInputHelper = PinCodeValidationHelper(
        isViewAttachedChannel(),
        {
            pinInputState = it
            updateView()
        },
        {
            withView { router.goBack() }
        }
    )

    /**
     * Alerts from purchases become dialogState and trigger a re-render; on completion the returned
     * action is run with the router.
     */
    private val purchaseHelper = PurchaseHelper(
        resources = resources,
        pinCodeHelper = pinInputHelper,
        setAlert = {
            dialogState = it
            updateView()
        },
        onBuyCompleted = { action -> withView { action(router) } }
    )

    private var isOffline = false
    private var plans: List<PaymentPlan.RentPlan>? = null
    private var selectedPlanDetails: PlanDetails? = null
    private var dialogState: AlertDialogState? = null
    private var pinInputState: PinCodeValidationHelper.State? = null
    private var status: PaymentStatus? = null
    /**
     * Keyed by the content id; used to subscribe to this content's payment status.
     */
    private val paymentIdentity = ProductIdentity.Purchase(content.id)
    private var selectedPlanId: String? = null
    private var paymentCompleted = false

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached {
            purchaseHelper.onPaymentStatus(paymentIdentity) {
                status = it
                updateView()
            }
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.RentPlan) {
        // Re-selecting the current plan is ignored, so its loaded details are not discarded and
        // fetched again.
        if (selectedPlanId == plan.id) return
        selectedPlanId = plan.id
        // Cleared before the fetch so the new selection never shows the previous plan's payment
        // methods.
        selectedPlanDetails = null
        updateView()
        runWhilePresenterAlive(GetPlanDetails) {
            val planDetails = GetPlanDetails(plan.id)
            selectedPlanDetails = planDetails
            updateView()
        }
    }

    override fun onPaymentMethodClick(method: PaymentMethodItem) {
        // Does nothing while plans are unloaded or no plan is selected.
        plans?.find { it.id == selectedPlanId }
            ?.let { plan ->
                runWhilePresenterAlive(purchaseHelper) {
                    // Once paid, an idle status is shown as purchased
                    purchaseHelper.topup(plan, method) { paymentCompleted = true }
                }
            }
    }

    init {
        runWhilePresenterAlive {
            try {
                // Get movie data
                val movie = GetMovieInfo(content)

                // Update play availability
                PlayAvailabilityUpdater.updateByMovie(movie)

                // Reset on success so a later reload can leave the offline state.
                isOffline = false

                // Get rent plans
                plans = GetPlans(movie)
                    .filterIsInstance<PaymentPlan.RentPlan>()
                    .filter { it.forPurchase == false }

                updateView()
            } catch (e: ApiException) {
                // With plans still null, updateView renders an empty plan list in offline mode.
                isOffline = true
                updateView()
            }
        }
    }

    private fun updateView() {
        // Skips rendering until loading has finished, successfully or not.
        if (isOffline || plans != null) {
            val status = status
            val stage = when {
                // A pending plan id not found in plans yields a null stage, so that update is not
                // rendered.
                status is PaymentStatus.Pending ->
                    plans
                        ?.find { it.id == status.planId }
                        ?.let { RentDetailsContract.PurchaseStage.Pending(it) }
                status == PaymentStatus.Purchased ->
                    RentDetailsContract.PurchaseStage.Purchased
                // After a completed top-up, the status may return to Idle; it is still shown as
                // purchased.
                status == PaymentStatus.Idle && paymentCompleted ->
                    RentDetailsContract.PurchaseStage.Purchased
                else ->
                    createPlanAndMethodSelectionStatus()
            }

            if (stage != null) withView {
                renderState(
                    RentDetailsContract.State(
                        content = content,
                        purchase = stage,
                        isOffline = isOffline,
                        overlay = pinInputState?.let {
                            // The PIN overlay wins over a dialog when both are set.
                            RentDetailsContract.Overlay.Pin(it)
                        } ?: dialogState?.let {
                            RentDetailsContract.Overlay.Dialog(it)
                        }
                    )
                )
            }
        }
    }

    /**
     * Offline or unloaded plans give an empty list; only an Error status is passed as error, and
     * any other status passes null.
     */
    private fun createPlanAndMethodSelectionStatus(): RentDetailsContract.PurchaseStage.PlanAndMethodSelection {
        return RentDetailsContract.PurchaseStage.PlanAndMethodSelection(
            plans = plans ?: emptyList(),
            selectedPlanId = selectedPlanId,
            details = selectedPlanDetails?.paymentMethods,
            error = status as? PaymentStatus.Error
        )
    }
}
