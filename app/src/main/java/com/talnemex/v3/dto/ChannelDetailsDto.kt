package com.talnemex.v3.dto

/** A channel as its details show it. Property names are the JSON keys. */
class ChannelDetailsDto(
    val id: String,
    val name: String?,
    val slug: String?,
    val images: List<String>?,
    val catchup_period: Long?,
    val share_url: String?
)
