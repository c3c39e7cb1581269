package com.talnemex.v3.items

import java.io.Serializable

/** A season of a series with its episodes. */
data class SeasonItem(
    val id: String,
    val number: Int,
    val episodes: List<EpisodeInSeriesItem>
) : Serializable
