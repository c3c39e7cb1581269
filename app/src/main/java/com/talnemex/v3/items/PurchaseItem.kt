package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import java.io.Serializable

/**
 * One of the user's purchases: of a product's plan ([productId]) or of a content's ([contentId]),
 * what it cost, where its payment stands ([status]: [PENDING], [PAID] or [ERROR], with the error's
 * message) and, for a rent, when it ends ([expiresAt]).
 */
data class PurchaseItem(
    override val id: String,
    val planId: String,
    val productId: String?,
    val contentId: String?,
    val name: String?,
    val amount: Long?,
    val currency: String?,
    val status: String?,
    val errorMessage: String?,
    val createdAt: Long,
    val expiresAt: Long?
) : WithId, Serializable {

    /** Paid and, at [now], not ended. */
    fun isActive(now: Long) = status == PAID && (expiresAt == null || expiresAt > now)

    companion object {
        const val PENDING = "pending"
        const val PAID = "paid"
        const val ERROR = "error"

        fun fromDto(dto: PurchaseDto) = PurchaseItem(
            dto.id, dto.plan_id, dto.product_id, dto.content_id, dto.name, dto.amount?.amount, dto.amount?.currency,
            dto.status, dto.error_reason?.message, dto.created_at, dto.expires_at
        )
    }
}
