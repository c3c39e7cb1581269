package com.talnemex.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talnemex.api.TokenAuthenticator
import com.talnemex.app.TvApplication

/**
 * The pages that need a signed-in user: a screen started for one of them (by the app or a deep
 * link) while nobody is signed in closes at once, and sign-in opens instead.
 */
class PageAuthRequirementWall(private val pages: Set<String>) : Application.ActivityLifecycleCallbacks {

    init {
        TvApplication.instance.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity.intent?.action in pages && TokenAuthenticator.getInstance().userNeedAuth()) {
            activity.finish()
            PageUtil.showSignIn()
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
