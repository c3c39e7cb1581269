package com.talnemex.kotlin.extensions.enums

/** An enum constant's key: the string it is known by outside the app. */
interface WithKey {
    val key: String
}
