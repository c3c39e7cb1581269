/*
 * Finds this process's name by matching its pid in ActivityManager's running processes.
 */
package com.talnemex.libapplication.common.process

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessHelper {
    /**
     * Example: "pkg:Main" gives "Main" and "pkg:a.b" gives "ab". A blank name or one without ':'
     * gives null.
     */
    fun getCurrentProcessName(context: Context): String? = getFullProcessName(context)?.takeIf {
        it.isNotBlank()
    }?.let { fullProcessName ->
        fullProcessName.indexOf(':').takeIf {
            it >= 0
        }?.let {
            fullProcessName.substring(it + 1).replace("\\W+".toRegex(), "")
        }
    }

    /**
     * This matches only a process declared with the suffix Main, not the default process.
     */
    fun isMainProcess(context: Context) = getCurrentProcessName(context) == "Main"

    fun getFullProcessName(context: Context): String? =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .runningAppProcesses
            .firstOrNull {
                it.pid == Process.myPid()
            }?.processName
}
