package com.talnemex.incremental.list.interfaces

/** A paged list that loads its next chunk when the user scrolls near its end. */
interface CanHandleScrollNearToEnd {
    fun handleScrollNearToEnd()
}
