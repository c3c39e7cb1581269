/*
 * Registers one lifecycle callback on the application. As each activity is created, the callback
 * points that activity's volume keys at the music stream if the activity's class is in the given
 * set. Call init once at startup, because each call registers another callback.
 */
package com.talnemex.utils

import android.app.Activity
import android.app.Application
import android.media.AudioManager
import android.os.Bundle
import kotlin.reflect.KClass

/** Gives the screens that play media the media volume: their volume keys set it. */
object MediaControllerManager {

    fun init(application: Application, screens: Set<KClass<out Any>>) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The match is on the exact runtime class, so a subclass of a listed screen is not
                // covered.
                if (activity::class in screens) activity.volumeControlStream = AudioManager.STREAM_MUSIC
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
