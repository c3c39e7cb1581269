package com.talnemex.v3.items

import java.io.Serializable

/** A titled group of matches. */
data class MatchesSegmentItem(
    override val id: String,
    override val name: String?,
    override val items: List<Any>,
    override val hasMoreItems: Boolean = false
) : SegmentItem, Serializable
