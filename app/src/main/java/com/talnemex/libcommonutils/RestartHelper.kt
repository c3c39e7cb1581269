/*
 * Relaunches the app's launch activity in a fresh task and then always kills the current process.
 * The leanback launch intent is preferred, with the normal one as fallback.
 */
package com.talnemex.libcommonutils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import kotlin.system.exitProcess

object RestartHelper {

    private fun getLaunchIntent(
        packageManager: PackageManager,
        packageName: String
    ): Intent? = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        packageManager.getLeanbackLaunchIntentForPackage(packageName)
    } else null) ?: packageManager.getLaunchIntentForPackage(packageName)

    @JvmStatic
    fun restartApp(context: Context) {
        val packageManager: PackageManager? = context.packageManager
        if (packageManager != null) {
            val launchIntent = context.packageName?.let {
                getLaunchIntent(packageManager, it)
            }?.takeIf {
                ForegroundBackgroundSwitchHandler.getInstance().isInBackground.not()
            }
            launchIntent?.also {
                context.startActivity(
                    Intent.makeRestartActivityTask(it.component)
                )
            }
        }
        // Reached on every path, even when nothing was started, and ends the process with status
        // 0.
        exitProcess(0)
    }
}
