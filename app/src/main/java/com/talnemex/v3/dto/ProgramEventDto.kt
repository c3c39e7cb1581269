package com.talnemex.v3.dto

/**
 * An event of a channel's program guide, times in ms since the epoch; [program] comes with the
 * event's details only. Property names are the JSON keys.
 */
class ProgramEventDto(
    val id: String,
    val channel_id: String,
    val program_id: String,
    val competition_id: String?,
    val name: String?,
    val start_at: Long,
    val end_at: Long,
    val program: ProgramDto?,
    val description: String? = null,
    val age_restriction: String? = null,
    val season: Int? = null,
    val episode: Int? = null
)
