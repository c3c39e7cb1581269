package com.talnemex.v3.dto

/**
 * A block of a page: its [type], what it refers to (a collection, a competition and its stage) and
 * the items it lists. Property names are the JSON keys.
 */
class PageBlockDto(
    val id: String,
    val name: String?,
    val type: String?,
    val collection: NamedDto?,
    val competition_id: String?,
    val stage_id: String?,
    val items: List<ContentDto>?
) {
    class NamedDto(val id: String, val name: String?)
}
