/*
 * Configures the Cast framework for the app. getCastOptions builds the receiver,
 * media-notification and expanded-controller settings. getAdditionalSessionProviders registers a
 * second, non-Cast route type through StbSessionProvider. The framework calls both methods itself.
 */
package com.talnemex.smartphone.features.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.mediaroute.StbSessionProvider
import com.talnemex.smartphone.screens.main.MainScreenActivity
import java.util.Arrays

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // Both the notification tap target and the expanded controller open MainScreenActivity
        // rather than a separate controller screen.
        val targetActivity = MainScreenActivity::class.java.name
        val notificationOptions = NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK", "com.google.android.gms.cast.framework.action.STOP_CASTING"), intArrayOf(0, 1))
                .setTargetActivityClassName(targetActivity)
                .build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(targetActivity)
                .build()
        return CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.chromecast_app_id))
                .setCastMediaOptions(mediaOptions)
                .build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider> {
        val ret = mutableListOf<SessionProvider>()
        ret.add(StbSessionProvider(appContext))
        return ret
    }
}
