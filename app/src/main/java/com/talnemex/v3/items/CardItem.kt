package com.talnemex.v3.items

import java.io.Serializable

/** One of the user's saved cards, by the last four digits of its number. */
data class CardItem(val id: String, val last4: String) : Serializable
