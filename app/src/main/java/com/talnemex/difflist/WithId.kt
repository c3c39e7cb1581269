package com.talnemex.difflist

/** A list item that keeps its id while its content changes. */
interface WithId {
    val id: String
}
