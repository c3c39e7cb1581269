package com.talnemex.v3.items

import java.io.Serializable

/** A short video of a match's best moment. */
data class MatchHighlightItem(val id: String, val name: String?, val preview: Image) : Serializable
