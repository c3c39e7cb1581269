package com.talnemex.utils

import android.app.Activity
import android.view.View
import android.view.WindowManager

/** The status bar over a screen. */
object StatusBarUtil {
    /**
     * A translucent status bar shows over the screen's content; otherwise it is hidden with the
     * navigation bar (fullscreen).
     */
    fun setStatusBarTranslucent(activity: Activity, translucent: Boolean) {
        val window = activity.window
        if (translucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
