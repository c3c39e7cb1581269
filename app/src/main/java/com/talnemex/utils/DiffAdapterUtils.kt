package com.talnemex.utils

import android.view.View
import androidx.annotation.IntegerRes

/** Sizes of list items. */
object DiffAdapterUtils {
    /** Makes [view] as wide as one of the screen's [columnCountRes] columns. */
    fun setWidthByColumnCount(view: View, @IntegerRes columnCountRes: Int) {
        val columns = view.resources.getInteger(columnCountRes)
        view.layoutParams = view.layoutParams.apply { width = view.resources.displayMetrics.widthPixels / columns }
    }
}
