package com.talnemex.v3.items

/** The kinds of content that search finds, by the server's [key]. */
enum class ContentType(val key: String) {
    Channel("channel"),
    Movie("movie"),
    Series("series")
}
