package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.io.Serializable

/** A content of continue watching, with how much of it was watched (percent). */
data class WatchedItem(
    override val id: String,
    val identity: ContentIdentity?,
    val name: String?,
    val image: Image,
    val progress: Int
) : WithId, Serializable {
    companion object {
        fun fromHistory(item: WatchHistoryItem) = WatchedItem(
            item.id,
            item.identity,
            item.name,
            item.image,
            if (item.duration > 0) (item.position * 100 / item.duration).toInt().coerceIn(0, 100) else 0
        )
    }
}
