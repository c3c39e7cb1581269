/*
 * Turns a movie DTO into the details the player screen uses: the movie's info, a PlayableContent
 * for the player, and its access. The user's favourite mark and vote are not part of the DTO and
 * start as null.
 */
package com.talnemex.v3.items

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.v3.dto.MovieDetailsDto
import java.io.Serializable

/** A movie as the player's details show it: its info, the user's favourite mark and vote, how it plays. */
data class MovieDetailsItem(
    val favorite: Boolean?,
    val vote: Boolean?,
    val info: MovieInfoItem,
    override val playableInfo: PlayableContentInfo,
    /** The quality to download it in, when the user picked one for it. */
    val downloadQuality: DownloadQuality? = null
) : WithPlayableContentInfo, Serializable {
    /**
     * The id is the info's, so the two can't disagree.
     */
    override val id: String
        get() = info.id

    companion object {
        fun fromDto(dto: MovieDetailsDto): MovieDetailsItem {
            // Absent lists become empty, a missing downloadable flag counts as false, and each
            // trailer keeps its id, name and images; the ratings stay null.
            val info = MovieInfoItem(
                dto.id, dto.name, dto.slug, dto.description, Image.all(dto.images), dto.genres.orEmpty(), dto.year,
                dto.countries.orEmpty(), dto.actors.orEmpty(), dto.directors.orEmpty(), dto.downloadable == true, dto.share_url,
                dto.trailers.orEmpty().map { TrailerItem(it.id, it.name, Image.all(it.images)) }
            )
            // The poster's first URL is the player's image and the year is its description, so
            // 2019 gives "2019"; no year gives no description.
            val content = PlayableContent(dto.id, dto.name, PlayableContent.Type.MOVIE, dto.id, imageUrl = info.poster.url, description = dto.year?.toString())
            return MovieDetailsItem(null, null, info, PlayableContentInfo.withAccess(content, dto.access))
        }
    }
}

data class MovieInfoItem(
    val id: String,
    val name: String?,
    val slug: String?,
    val description: String?,
    val poster: Image,
    val genreIds: List<String>,
    val year: Int?,
    val countries: List<String>,
    val actors: List<String>,
    val directors: List<String>,
    val downloadable: Boolean,
    val share: String?,
    val trailers: List<TrailerItem> = emptyList(),
    override val imdbRating: Float? = null,
    override val kinopoiskRating: Float? = null,
    override val userRating: Float? = null
) : BaseVodInfo, Serializable
