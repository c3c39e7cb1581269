package com.talnemex.v3.items

import java.io.Serializable

/** A promo code that a product's prices are asked for with. */
data class PromoCodeItem(val code: String) : Serializable
