package com.talnemex.utils

import android.view.View
import android.view.ViewGroup

/** Layout rules of views that depend on the player. */
object ModelUtils {
    private const val ASPECT_WIDTH = 16
    private const val ASPECT_HEIGHT = 9

    /** Hides [view] while [hide] holds, and shows it again afterwards. */
    fun forceHideDependentView(view: View?, hide: Boolean) {
        view?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /** Fills the parent in fullscreen; otherwise the parent's width at 16:9. */
    fun setFullscreenAndAspect(view: View, fullscreen: Boolean) {
        val params = view.layoutParams ?: return
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT
        else view.resources.displayMetrics.widthPixels * ASPECT_HEIGHT / ASPECT_WIDTH
        view.layoutParams = params
    }
}
