package com.talnemex.v3.items

import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import java.io.Serializable

/** One of the user's subscriptions: to the product [productId], renewed at [renewsAt]. */
data class SubscriptionItem(val id: String, val productId: String, val name: String?, val renewsAt: Long?) : Serializable {
    companion object {
        fun fromDto(dto: SubscriptionDto) = SubscriptionItem(dto.id, dto.product_id, dto.name, dto.renews_at)
    }
}
