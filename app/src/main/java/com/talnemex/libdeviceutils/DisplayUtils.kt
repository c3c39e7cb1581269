package com.talnemex.libdeviceutils

import android.content.Context
import android.graphics.Point

/** The device's display. */
object DisplayUtils {
    /** The display's size in pixels, as the resources give it. */
    @JvmStatic
    fun getDisplaySize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
