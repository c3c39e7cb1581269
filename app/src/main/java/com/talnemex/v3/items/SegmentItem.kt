package com.talnemex.v3.items

/** A titled group of items in a list, e.g. a block of a page or a kind of search result. */
interface SegmentItem {
    val id: String
    val name: String?
    val items: List<Any>
    /** Whether the group has more items than it shows. */
    val hasMoreItems: Boolean
}
