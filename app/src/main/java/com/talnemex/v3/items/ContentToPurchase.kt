package com.talnemex.v3.items

import java.io.Serializable

/** A content as the purchase screens get it. */
data class ContentToPurchase(val id: String, val type: ContentIdentity.Type, val name: String?) : Serializable
