package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** An image view that loads an image entity by its address (Glide); none clears it. */
open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private var offlineCache = false

    /** Whether images come only from what is cached (offline content), not the network. */
    fun useOfflineCache(useOfflineCache: Boolean) {
        offlineCache = useOfflineCache
    }

    fun setImageEntity(image: IImageBase?) {
        val url = image?.getImageUrl(width, height, scaleType)
        if (url.isNullOrEmpty()) {
            Glide.with(this).clear(this)
            setImageDrawable(null)
        } else {
            Glide.with(this).load(url).onlyRetrieveFromCache(offlineCache).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(this)
        }
    }
}
