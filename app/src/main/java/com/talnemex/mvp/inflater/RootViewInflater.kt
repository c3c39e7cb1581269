package com.talnemex.mvp.inflater

import android.view.View
import androidx.annotation.LayoutRes

/** Makes a screen's root view from its layout. */
interface RootViewInflater {
    fun inflateRootView(@LayoutRes layout: Int): View
}
