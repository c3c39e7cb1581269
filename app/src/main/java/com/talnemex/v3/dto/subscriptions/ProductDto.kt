package com.talnemex.v3.dto.subscriptions

import com.talnemex.data.subscriptions.PaymentMethodData

/**
 * The purchase API's answers. Property names are the JSON keys; times are in ms.
 * A plan of [type] "subscription", "tvod" (rent) or "est" (buy), with its price by payment method.
 */
class PlanDto(
    val id: String,
    val type: String?,
    val prices: Map<String, Double>?,
    val currency: String?,
    val period: String?,
    val in_app_sku: String?,
    val for_purchase: Boolean?
)

class ProductDto(val id: String, val name: String?, val description: String?, val plans: List<PlanDto>?)

class CardDto(val id: String, val last4: String)

/** A plan as the signed-in user would pay for it: their cards, the cash payment and the subscriptions it replaces. */
class PlanDetailsDto(val plan: PlanDto, val cards: List<CardDto>?, val cash: PaymentMethodData?, val conflicts: List<String>?)

class MoneyDto(val amount: Long, val formatted: String?, val currency: String?)

class PaymentErrorReasonDto(val code: String?, val message: String?)

/** One of the user's purchases: of a product's plan or of a content's; [status] "pending", "paid" or "error". */
class PurchaseDto(
    val id: String,
    val plan_id: String,
    val product_id: String?,
    val content_id: String?,
    val name: String?,
    val amount: MoneyDto?,
    val status: String?,
    val error_reason: PaymentErrorReasonDto?,
    val created_at: Long,
    val expires_at: Long?
)

class SubscriptionDto(val id: String, val product_id: String, val plan_id: String?, val name: String?, val renews_at: Long?)

/** A purchase request: the plan, the way it is paid ([card_id] for an existing card) and the user's PIN when asked for. */
class PurchaseRequestDto(val plan_id: String, val payment_method: String, val card_id: String?, val pin: String?)
