/*
 * Describes one related-content entry for display, with an optional preview, keyed by its content
 * identity.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.difflist.WithId
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.widgets.IImageBase

data class RelatedContentItem(
    override val identity: ContentIdentity,
    val title: String,
    val subtitle: String,
    val preview: IImageBase?,
    val useOfflineImagesCache: Boolean = false
): WithId, WithContentIdentity {
    /**
     * Taken from identity, so both interfaces agree on one key.
     */
    override val id = identity.id
}
