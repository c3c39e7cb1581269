package com.talnemex.v3.dto

/** A program (the show that events air). Property names are the JSON keys. */
class ProgramDto(
    val id: String,
    val name: String?,
    val program_type: String?,
    val production_year: Int?,
    val countries: List<String>?,
    val directors: List<String>?,
    val writers: List<String>?,
    val actors: List<String>?,
    val genres: List<String>?,
    val images: List<String>?
)
