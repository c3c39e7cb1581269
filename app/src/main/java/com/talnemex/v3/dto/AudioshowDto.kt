package com.talnemex.v3.dto

/** An audio show with its parts (each a content of type "audioshow_part"). Property names are the JSON keys. */
class AudioshowDto(
    val id: String,
    val name: String?,
    val description: String?,
    val images: List<String>?,
    val parts: List<ContentDto>?
)
