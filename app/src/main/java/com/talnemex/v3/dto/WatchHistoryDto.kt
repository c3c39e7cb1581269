package com.talnemex.v3.dto

/**
 * A content the user has watched: where they stopped and its length (seconds), when (ms since the
 * epoch). Property names are the JSON keys.
 */
class WatchHistoryDto(
    val id: String,
    val position: Long?,
    val duration: Long?,
    val updated_at: Long?,
    val content: ContentDto?
)
