package com.talnemex.v3.dto

/**
 * What it takes to watch a content: an age ([min_age]), a signed-in user, the licence agreement,
 * the parental PIN (the server knows whether the user's PIN covers the content). Property names are
 * the JSON keys.
 */
class AccessDto(
    val min_age: Int?,
    val auth_required: Boolean?,
    val eula_required: Boolean?,
    val pin_required: Boolean?
)

/** A movie's details. */
class MovieDetailsDto(
    val id: String,
    val name: String?,
    val slug: String?,
    val description: String?,
    val images: List<String>?,
    val genres: List<String>?,
    val year: Int?,
    val countries: List<String>?,
    val actors: List<String>?,
    val directors: List<String>?,
    val downloadable: Boolean?,
    val share_url: String?,
    val access: AccessDto?,
    val trailers: List<TrailerDto>?
)

/** A trailer of a movie, or a highlight of a match: a short video of its own. */
class TrailerDto(val id: String, val name: String?, val images: List<String>?)

/** A series' details, with its seasons; [selected_episode_id] when asked for by an episode. */
class SeriesDetailsDto(
    val id: String,
    val name: String?,
    val slug: String?,
    val description: String?,
    val images: List<String>?,
    val genres: List<String>?,
    val year: Int?,
    val share_url: String?,
    val access: AccessDto?,
    val seasons: List<SeasonDto>?,
    val selected_episode_id: String?
) {
    class SeasonDto(val id: String, val number: Int, val episodes: List<EpisodeDto>?)
    class EpisodeDto(val id: String, val name: String?, val number: Int, val images: List<String>?)
}

/** A news item's details. */
class NewsDetailsDto(
    val id: String,
    val slug: String?,
    val name: String?,
    val images: List<String>?,
    val access: AccessDto?
)
