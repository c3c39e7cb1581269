package com.talnemex.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.features.mediaroute.StbSession

/**
 * The set-top box among the share sheet's targets: a link shared to it is sent to the box. Hidden
 * where the app doesn't send to a box.
 */
class SendToSTBActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getStringExtra(Intent.EXTRA_TEXT)?.let { StbSession.sendToSTB(it) }
        finish()
    }

    companion object {
        /** Shows the share target, or hides it. */
        @JvmStatic
        fun setVisibilityState(visible: Boolean) {
            val context = TvApplication.instance
            context.packageManager.setComponentEnabledSetting(
                ComponentName(context, SendToSTBActivity::class.java),
                if (visible) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }
}
