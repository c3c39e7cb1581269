package com.talnemex.widgets

import android.widget.ImageView

/** An image that can be asked for its address at a size. */
interface IImageBase {
    fun getImageUrl(width: Int, height: Int, scaleType: ImageView.ScaleType): String?
}
