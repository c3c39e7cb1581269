package com.talnemex.v3.items.params

import com.talnemex.v3.items.ContentFilters
import java.io.Serializable

/** A chunk of a filtered content list. */
data class PaginationWithFiltersParams(
    val pagination: PaginationParams = PaginationParams(),
    val filters: ContentFilters = ContentFilters()
) : Serializable
