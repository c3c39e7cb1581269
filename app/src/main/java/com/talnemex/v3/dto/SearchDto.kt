package com.talnemex.v3.dto

/** What a search found, by kind. */
class SearchDto(
    val channels: List<ContentDto>?,
    val movies: List<ContentDto>?,
    val series: List<ContentDto>?,
    val audioshows: List<ContentDto>?,
    val events: List<ProgramEventDto>?
)
