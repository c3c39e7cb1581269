/*
 * Binds one related-content entry into a list row, filling the preview image, title and subtitle
 * from the item; the click callback goes straight to TypedViewHolder.
 */
package com.talnemex.smartphone.screens.player.holders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.related.RelatedContentItem
import com.talnemex.widgets.BaseImageView

class RelatedContentItemViewHolder(
    itemView: View,
    onItemClick: ((RelatedContentItem) -> Unit)?
) : TypedViewHolder<RelatedContentItem>(itemView, onItemClick) {
    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)

    override fun bind(item: RelatedContentItem) {
        // The offline-cache flag is set before the image entity is assigned, so it is already in
        // place for that image.
        preview.useOfflineCache(item.useOfflineImagesCache)
        preview.setImageEntity(item.preview)
        title.text = item.title
        subtitle.text = item.subtitle
    }
}
