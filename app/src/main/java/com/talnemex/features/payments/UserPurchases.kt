package com.talnemex.features.payments

import com.talnemex.api.ApiUser
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.dto.subscriptions.PurchaseRequestDto
import com.talnemex.v3.entities.payments.ProductIdentity
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PurchaseItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import rx.Observable
import rx.subjects.BehaviorSubject

/** The signed-in user's purchases and subscriptions, loaded again after each purchase or unsubscription. */
object UserPurchases {
    private val api by lazy { ApiUser() }
    private val changes = BehaviorSubject.create(Unit)

    /** The user's purchases, newest first, now and after each change. */
    fun observe(): Observable<List<PurchaseItem>> =
        changes.switchMap { api.getPurchases().toObservable() }.map { list -> list.map(PurchaseItem::fromDto) }

    fun observeSubscriptions(): Observable<List<SubscriptionItem>> =
        changes.switchMap { api.getSubscriptions().toObservable() }.map { list -> list.map(SubscriptionItem::fromDto) }

    /** Where the payment for [identity] stands, now and after each change. */
    fun observeStatus(identity: ProductIdentity): Observable<PaymentStatus> = observe().map { purchases ->
        when (identity) {
            is ProductIdentity.Purchase -> PaymentStatus.of(purchases.filter { it.contentId == identity.contentId }, System.currentTimeMillis())
        }
    }

    /** Asks to buy the plan [planId] with [method], with the user's [pin] if the server asked for it. */
    suspend fun purchase(planId: String, method: PaymentMethodItem, pin: String?): PaymentDto {
        val card = (method as? ExistingCardPaymentMethodItem)?.card?.id
        return api.purchase(PurchaseRequestDto(planId, method.type, card, pin)).await().also { changes.onNext(Unit) }
    }

    suspend fun unsubscribe(subscription: SubscriptionItem) {
        api.unsubscribe(subscription.id).await()
        changes.onNext(Unit)
    }
}
