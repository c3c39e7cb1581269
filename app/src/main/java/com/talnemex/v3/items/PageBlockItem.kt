package com.talnemex.v3.items

import com.talnemex.v3.dto.PageBlockDto
import java.io.Serializable

/** A block of a page: what its [type] says to show when it is opened. */
data class PageBlockItem(
    val id: String,
    val name: String?,
    val type: PageBlockType
) : Serializable {
    companion object {
        /** The block, or null for a type the app doesn't show. */
        fun fromDto(dto: PageBlockDto): PageBlockItem? = PageBlockType.fromDto(dto)?.let { PageBlockItem(dto.id, dto.name, it) }
    }
}
