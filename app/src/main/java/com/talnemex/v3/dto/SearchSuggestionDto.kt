package com.talnemex.v3.dto

/** A name the server suggests for a query, and the kind of content it names. */
class SearchSuggestionDto(val id: String?, val name: String?, val type: String?)
