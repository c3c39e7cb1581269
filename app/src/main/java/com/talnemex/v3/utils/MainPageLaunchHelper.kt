package com.talnemex.v3.utils

import android.app.Activity
import com.talnemex.app.Page
import com.talnemex.pagemanager.PageManager

object MainPageLaunchHelper {
    /** Opens the main page (loaded by the main screen) in place of [activity]. */
    fun launchMainPage(activity: Activity) {
        PageManager.getInstance().showPage(Page.LOAD_AND_SHOW_MAIN, null)
        activity.finish()
    }
}
