package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/** An episode of a series, in its season: [watchProgress] is the watched percentage. */
data class EpisodeInSeriesItem(
    override val id: String,
    val seriesId: String,
    val name: String?,
    val seasonNumber: Int,
    val number: Int,
    val preview: Image,
    val watchProgress: Int = 0
) : WithId, WithContentIdentity, Serializable {
    override val identity: ContentIdentity
        get() = ContentIdentity.episode(id)
}
