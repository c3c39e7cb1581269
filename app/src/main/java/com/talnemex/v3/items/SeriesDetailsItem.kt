/*
 * Builds a series' details from the server's data: its seasons with their episodes, the id of the
 * episode to play, and the access that decides how that episode plays or is bought. The chosen
 * episode can be changed by copy, and the chosen episode together with the series' access becomes
 * what the player gets. An id that matches no episode is not rejected: the player then gets the
 * first episode.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.AccessDto
import com.talnemex.v3.dto.SeriesDetailsDto
import java.io.Serializable

/** A series with its seasons and the episode chosen to play (the first one when none was chosen). */
data class SeriesDetailsItem(
    val info: SeriesInfoItem,
    val seasons: List<SeasonItem>,
    val selectedEpisodeId: String?,
    val access: AccessDto?
) : Serializable {
    /**
     * Every episode of every season, season by season in list order; rebuilt on each read.
     */
    val episodes: List<EpisodeInSeriesItem>
        get() = seasons.flatMap { it.episodes }

    fun hasEpisode(id: String) = episodes.any { it.id == id }

    /**
     * The id is not checked against the episodes; call hasEpisode first when it must exist.
     */
    fun copyWithSelectedEpisode(id: String) = copy(selectedEpisodeId = id)

    /** How the chosen episode plays. */
    val playableInfo: PlayableContentInfo?
        get() = (episodes.firstOrNull { it.id == selectedEpisodeId } ?: episodes.firstOrNull())?.let { episode ->
            PlayableContentInfo.withAccess(
                PlayableContent(episode.id, episode.name, PlayableContent.Type.EPISODE, episode.id, imageUrl = episode.preview.url,
                    description = info.name, parentId = info.id),
                access, ContentToPurchase(info.id, ContentIdentity.Type.SERIES, info.name), seasons
            )
        }

    companion object {
        fun fromDto(dto: SeriesDetailsDto): SeriesDetailsItem {
            val images = Image.all(dto.images)
            val seasons = dto.seasons.orEmpty().map { season ->
                SeasonItem(season.id, season.number, season.episodes.orEmpty().map {
                    // An episode without images of its own takes the series' images.
                    EpisodeInSeriesItem(it.id, dto.id, it.name, season.number, it.number, it.images?.let(Image::all) ?: images)
                })
            }
            val info = SeriesInfoItem(dto.id, dto.name, dto.slug, dto.description, images, dto.genres.orEmpty(), dto.year, dto.share_url)
            return SeriesDetailsItem(info, seasons, dto.selected_episode_id, dto.access)
        }
    }
}

/**
 * The series' own data as details screens show it; fromDto leaves trailers empty and all three
 * ratings null.
 */
data class SeriesInfoItem(
    val id: String,
    val name: String?,
    val slug: String?,
    val description: String?,
    val poster: Image,
    val genreIds: List<String>,
    val year: Int?,
    val share: String?,
    val trailers: List<TrailerItem> = emptyList(),
    override val imdbRating: Float? = null,
    override val kinopoiskRating: Float? = null,
    override val userRating: Float? = null
) : BaseVodInfo, Serializable
