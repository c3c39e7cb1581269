package com.talnemex.v3.items

import java.io.Serializable

/** A block of a page with the items it lists. */
data class CollectionWithItems(
    val block: PageBlockItem,
    override val items: List<Any>,
    override val hasMoreItems: Boolean = false
) : SegmentItem, Serializable {
    override val id: String
        get() = block.id
    override val name: String?
        get() = block.name
}
