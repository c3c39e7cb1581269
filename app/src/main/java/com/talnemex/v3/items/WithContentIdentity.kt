package com.talnemex.v3.items

/** A list item that stands for a content the player can show. */
interface WithContentIdentity {
    val id: String
    val identity: ContentIdentity
}
