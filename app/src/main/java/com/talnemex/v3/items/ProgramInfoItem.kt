/*
 * Turns a program from the server into the facts an event's details show about the show it airs.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.ProgramDto
import java.io.Serializable

/** A program (the show an event airs) as event details show it. */
data class ProgramInfoItem(
    val id: String,
    val name: String?,
    val programType: String?,
    val productionYear: Int?,
    val countries: List<String>,
    val directors: List<String>,
    val writers: List<String>,
    val actors: List<String>,
    val genres: List<String>,
    val preview: Image
) : Serializable {
    companion object {
        /**
         * Missing countries, directors, writers, actors or genres become empty lists, so screens
         * never see null there; the preview comes from all the program's images through Image.all.
         */
        fun fromDto(dto: ProgramDto) = ProgramInfoItem(
            dto.id, dto.name, dto.program_type, dto.production_year, dto.countries.orEmpty(), dto.directors.orEmpty(),
            dto.writers.orEmpty(), dto.actors.orEmpty(), dto.genres.orEmpty(), Image.all(dto.images)
        )
    }
}
