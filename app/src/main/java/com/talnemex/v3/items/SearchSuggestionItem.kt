package com.talnemex.v3.items

import com.talnemex.v3.dto.SearchSuggestionDto

/** A line under the search field: a name to search for, or the content that matches best. */
data class SearchSuggestionItem(
    val id: String?,
    val name: String?,
    val description: String,
    val info: Info?
) {
    sealed class Info {
        /** The content that best matches the query; for a channel, [currentEvent] tells what it airs. */
        data class TopMatch(val id: String, val type: ContentType, val image: Image, val currentEvent: String?) : Info()

        /** A query the user searched for before. */
        object Local : Info()
    }

    companion object {
        fun fromDto(dto: SearchSuggestionDto) = SearchSuggestionItem(dto.id, dto.name, "", null)

        fun fromLocal(query: String) = SearchSuggestionItem(null, query, "", Info.Local)
    }
}
