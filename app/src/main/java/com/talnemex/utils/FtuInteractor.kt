package com.talnemex.utils

import android.app.Activity
import com.talnemex.app.Page
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.pagemanager.PageManager

/**
 * The first-time-use screen (the page FTU) and the launcher screen that last finished starting
 * the app.
 */
object FtuInteractor {
    internal const val LAST_STARTED_KEY = "ftu_last_started_activity"
    private const val FTU_SHOWN_KEY = "ftu_shown"

    private val preferences
        get() = ApplicationBase.instance.getSharedPreferences("ftu", 0)

    /** The activity that shows the FTU page; null when the app has none. */
    @JvmStatic
    fun getFtuActivityClass(): Class<out Activity>? = PageManager.getInstance().getActivityClass(Page.FTU)

    /** Whether the app has an FTU page that was not shown yet. */
    @JvmStatic
    fun isFtuNeeded(): Boolean = getFtuActivityClass() != null && !preferences.getBoolean(FTU_SHOWN_KEY, false)

    /** Records [activityClass] as the last screen that started the app; the FTU screen marks FTU shown. */
    @JvmStatic
    fun updateLast(activityClass: Class<out Activity>) {
        preferences.edit()
            .putString(LAST_STARTED_KEY, activityClass.name)
            .apply { if (activityClass == getFtuActivityClass()) putBoolean(FTU_SHOWN_KEY, true) }
            .apply()
    }

    internal fun readLast(): String? = preferences.getString(LAST_STARTED_KEY, null)
}
