package com.talnemex.v3.items.params

import java.io.Serializable

/** A chunk of the list of the contents that [ids] name. */
data class PaginatedByIdsParams(
    val ids: List<String>,
    val pagination: PaginationParams = PaginationParams()
) : Serializable
