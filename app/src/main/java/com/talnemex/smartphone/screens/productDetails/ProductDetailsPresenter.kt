/*
 * Drives the product details screen: the product info loads once when the presenter is created,
 * and the product status is observed while a view is attached. The presenter also tracks the
 * chosen subscription plan and that plan's payment details. Every change to these fields, the
 * offline flag, or the PIN and dialog state from the helpers goes through updateView, which builds
 * one State and renders it. Purchase and unsubscription are delegated to helpers that reach the
 * router only while a view is attached. A plan must be selected before a payment method click can
 * start a purchase.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.api.TokenAuthenticator
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.offlineDetection.OfflineHandler
import com.talnemex.features.payments.PurchaseHelper
import com.talnemex.features.payments.UnsubscriptionHelper
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.GetPlanDetails
import com.talnemex.features.products.GetProductInfoInteractor
import com.talnemex.features.products.ObserveProductStatusInteractor
import com.talnemex.features.products.PlanDetails
import com.talnemex.features.products.ProductInfo
import com.talnemex.features.products.ProductStatus
import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.PageUtil
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import kotlinx.coroutines.flow.collect

/**
 * The promo is passed to the product info load. The flag controls whether back is consumed once
 * payment has completed.
 */
class ProductDetailsPresenter(
    productId: String,
    getProduct: GetProductInfoInteractor,
    private val promo: PromoCodeItem?,
    private val closeOnBackWhenPaymentCompleted: Boolean
) : MvpPresenter<ProductDetailsContract.View>(), ProductDetailsContract.Presenter {
    private val productId: String = productId
    private val getProduct: GetProductInfoInteractor = getProduct
    private val observeStatus = ObserveProductStatusInteractor()
    private var selectedPlanId: String? = null
    /**
     * The plan object is kept so its details can be fetched again when a view reattaches. The id
     * alone is not enough for that.
     */
    private var selectedPlan: PaymentPlan.SubscriptionPlan? = null
    private var isOffline = false
    private var info: ProductInfo? = null
    private var selectedPlanDetails: PlanDetails? = null
    private var productStatus: ProductStatus? = null
    private var pinInputState: PinCodeValidationHelper.State? = null
    private var dialogState: AlertDialogState? = null
    private var paymentCompleted = false
    /**
     * Must be declared before purchaseHelper, which receives it. Property initializers run in
     * order, so reversing them would pass an uninitialized helper.
     */
    private val pinInputHelper = PinCodeValidationHelper(
        isViewAttachedChannel(),
        {
            pinInputState = it
            updateView()
        },
        { withView { showReenterPin() } }
    )
    private val purchaseHelper = PurchaseHelper(
        resources,
        pinInputHelper,
        {
            dialogState = it
            updateView()
        },
        { callback -> withView { callback(router) } }
    )
    private val unsubscriptionHelper = UnsubscriptionHelper(
        resources,
        {
            dialogState = it
            updateView()
        },
        { callback -> withView { callback(router) } }
    )

    init {
        // Loads the product info for this screen
        runWhilePresenterAlive {
            info = getProduct.interact(productId, promo)
            updateView()
        }
    }

    /**
     * Returns true only when the press was handled here. Otherwise the caller should apply its
     * default back behaviour.
     */
    fun handleBackPressed(): Boolean {
        if (closeOnBackWhenPaymentCompleted && paymentCompleted) {
            withView { handleBack() }
            return true
        }
        return false
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Reattaching refetches details for the previously chosen plan, but only for an authorized
        // user. Unauthorized users never get payment methods loaded.
        selectedPlan?.let { plan ->
            if (TokenAuthenticator.getInstance().isUserAuthorized()) {
                runWhileViewAttached(GetPlanDetails) {
                    OfflineHandler.withOfflineHandling {
                        selectedPlanDetails = GetPlanDetails.get(plan)
                        updateView()
                    }
                }
            }
        }
        runWhileViewAttached {
            // The first lambda runs when offline handling reports offline. The block resets the
            // flag and collects status updates until the view detaches, re-rendering on each one.
            OfflineHandler.withOfflineHandling(
                {
                    isOffline = true
                    updateView()
                }
            ) {
                isOffline = false
                observeStatus.observe(productId).toFlow().collect {
                    productStatus = it
                    updateView()
                }
            }
        }
    }

    override fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan) {
        // Selecting the already selected plan is ignored. Details are cleared first so the old
        // plan's payment methods and conflicts are not shown while the new ones load.
        if (selectedPlanId != plan.id) {
            this.selectedPlanId = plan.id
            this.selectedPlan = plan
            selectedPlanDetails = null
            updateView()
            if (TokenAuthenticator.getInstance().isUserAuthorized()) {
                runWhilePresenterAlive(GetPlanDetails) {
                    selectedPlanDetails = GetPlanDetails.get(plan)
                    updateView()
                }
            }
        }
    }

    override fun onUnsubscribeClick() {
        // Copying the mutable field into a local value allows the smart cast. It also keeps the
        // checked subscription even if the status changes later.
        val subscribed = productStatus
        if (subscribed is ProductStatus.Subscribed) {
            runWhilePresenterAlive(unsubscriptionHelper) {
                unsubscriptionHelper.unsubscribe(subscribed.subscription)
            }
        }
    }

    override fun onPlanClick(methods: List<PaymentMethodItem>) {
        if (!TokenAuthenticator.getInstance().isUserAuthorized()) {
            PageUtil.showSignIn()
        } else if (methods.size == 1) {
            onPaymentMethodClick(methods.first())
        }
    }

    override fun onPaymentMethodClick(method: PaymentMethodItem) {
        val info = info ?: return
        // The plan is looked up in the loaded info by the selected id. If no plan is selected, or
        // the id is not among the loaded plans, no purchase starts.
        val plan = info.plans.plans.firstOrNull { it.id == selectedPlanId }
        plan?.let {
            runWhilePresenterAlive(purchaseHelper) {
                purchaseHelper.purchase(info, plan, method)
            }
        }
    }

    override fun onMoreInfoClick() {
        withView {
            val info = info
            if (info != null) {
                router.showProductDescription(info)
            }
        }
    }

    private fun updateView() {
        // Rendering waits until the info has loaded. The exception is offline mode, so the offline
        // state can appear without product info.
        if (!isOffline && info == null) {
            return
        }
        // A PurchaseInProgress status whose planId matches no loaded plan gives a null stage. For
        // example, status planId "b" with loaded plans "a" and "c" renders no purchase stage.
        val purchaseStage: ProductDetailsContract.PurchaseStage? = when (val status = productStatus) {
            is ProductStatus.Subscribed -> ProductDetailsContract.PurchaseStage.Subscribed(status.subscription)
            is ProductStatus.PurchaseInProgress ->
                info?.plans
                    ?.plans
                    ?.firstOrNull { it.id == status.planId }
                    ?.let { ProductDetailsContract.PurchaseStage.Pending(it) }
            is ProductStatus.AvailableForSubscription -> info?.plans?.let { plans ->
                ProductDetailsContract.PurchaseStage.PlanAndMethodSelection(
                    plans = plans,
                    selectedPlanId = selectedPlanId,
                    paymentMethods = selectedPlanDetails?.paymentMethods,
                    conflicts = selectedPlanDetails?.conflictNames,
                    error = status.error
                )
            }
            null -> null
        }
        withView {
            renderState(
                ProductDetailsContract.State(
                    info = info,
                    purchaseStage = purchaseStage,
                    isOffline = isOffline,
                    overlay = when {
                        // The PIN overlay takes priority: if both a PIN state and a dialog are
                        // set, only the PIN is shown.
                        pinInputState != null -> ProductDetailsContract.Overlay.Pin(pinInputState!!)
                        dialogState != null -> ProductDetailsContract.Overlay.Dialog(dialogState!!)
                        else -> null
                    }
                )
            )
        }
    }

}
