package com.talnemex.v3.items

import java.io.Serializable

/** Something the app names and refers to by id, e.g. a product or a collection. */
data class NamedItem(val id: String, val name: String?) : Serializable
