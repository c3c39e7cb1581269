package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/** A product (subscription) that gives contents, with its price. */
data class ProductItem(override val id: String, val name: String, val price: String?) : WithId, Serializable
