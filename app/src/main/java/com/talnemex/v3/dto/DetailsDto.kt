package com.talnemex.v3.dto

import com.talnemex.v3.dto.subscriptions.PlanDto
import com.talnemex.v3.dto.subscriptions.ProductDto

/**
 * What it takes to watch a content: an age ([min_age]), a signed-in user, the licence agreement,
 * the parental PIN (the server knows whether the user's PIN covers the content), and, when the user
 * has no right to it yet, its [purchase]: "required", or "unpaid" when the product the user bought
 * for it waits for its payment; then the ways to have it: the [products] that give it, its own rent
 * and buy [plans], and the [seasons] sold on their own. Property names are the JSON keys.
 */
class AccessDto(
    val min_age: Int?,
    val auth_required: Boolean?,
    val eula_required: Boolean?,
    val pin_required: Boolean?,
    val purchase: String? = null,
    val products: List<ProductDto>? = null,
    val plans: List<PlanDto>? = null,
    val seasons: List<SeasonProductsDto>? = null
)

/** A season sold on its own, with the products that give it. */
class SeasonProductsDto(val id: String, val products: List<ProductDto>?)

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
