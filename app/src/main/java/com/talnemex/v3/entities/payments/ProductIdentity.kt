package com.talnemex.v3.entities.payments

import java.io.Serializable

/** What a payment buys. */
sealed class ProductIdentity : Serializable {
    /** A rent or a purchase of the content [contentId]. */
    data class Purchase(val contentId: String) : ProductIdentity()
}
