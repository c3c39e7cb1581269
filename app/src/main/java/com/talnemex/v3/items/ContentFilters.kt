package com.talnemex.v3.items

import java.io.Serializable

/** What a content list keeps: with genres, only the content of any of them. */
data class ContentFilters(val genres: Set<String> = emptySet()) : Serializable
