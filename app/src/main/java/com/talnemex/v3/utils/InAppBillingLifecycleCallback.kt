/*
 * Registered as application lifecycle callbacks: creating a listed activity connects billing, and
 * destroying one disconnects it. Every other lifecycle step is ignored.
 */
package com.talnemex.v3.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talnemex.v3.entities.payments.inapp.InAppBilling
import kotlin.reflect.KClass

/** Keeps the in-app billing connected while one of [activities] (screens that sell through it) lives. */
class InAppBillingLifecycleCallback(private val activities: Set<KClass<out Activity>>) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Compares the exact runtime class, so a subclass of a listed activity does not connect.
        if (activity::class in activities) InAppBilling.connect()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // This mirrors the check in onActivityCreated, so each listed instance makes one connect
        // call and one disconnect call.
        if (activity::class in activities) InAppBilling.disconnect()
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
