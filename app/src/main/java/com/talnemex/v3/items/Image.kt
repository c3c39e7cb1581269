package com.talnemex.v3.items

import android.widget.ImageView
import com.talnemex.widgets.IImageBase
import java.io.Serializable

/** An image in the sizes the server gives, as URLs; [url] is the first. */
data class Image(val urls: List<String>) : Serializable, IImageBase {
    /** The server gives no sizes to choose from: the first image serves each. */
    override fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType): String? = url

    val url: String?
        get() = urls.firstOrNull()

    companion object {
        fun all(urls: List<String>?) = Image(urls.orEmpty())
    }
}
