package com.talnemex.v3.items

import java.io.Serializable

/** A trailer of a movie or series, played by the trailer player. */
data class TrailerItem(val id: String, val name: String?, val preview: Image) : Serializable
