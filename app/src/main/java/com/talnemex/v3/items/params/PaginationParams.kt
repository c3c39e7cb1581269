package com.talnemex.v3.items.params

import java.io.Serializable

/** A chunk of a paged list: [limit] items from [offset]. */
data class PaginationParams(val offset: Int = 0, val limit: Int = DEFAULT_LIMIT) : Serializable {
    /** The chunk after this one, or null when [loaded] items (fewer than asked) ended the list. */
    fun next(loaded: Int): PaginationParams? = copy(offset = offset + limit).takeIf { loaded >= limit }

    companion object {
        const val DEFAULT_LIMIT = 20
    }
}
