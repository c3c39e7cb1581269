package com.talnemex.v3.items

/** A movie's or series' info with its ratings (none when not rated). */
interface BaseVodInfo {
    val imdbRating: Float?
    val kinopoiskRating: Float?
    val userRating: Float?
}
