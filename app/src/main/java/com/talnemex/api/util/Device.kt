package com.talnemex.api.util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.talnemex.app.TvApplication

/** What the API is told of this client. */
class Device {
    companion object {
        /** The app's version name and code, e.g. "1.2.3 (574)". */
        @JvmStatic
        fun getClientVersion(context: Context): String {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return "${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})"
        }

        /** Where the app was installed from, as the package manager knows it; empty when unknown. */
        @JvmStatic
        fun getReferrer(): String = TvApplication.instance.run {
            packageManager.getInstallerPackageName(packageName).orEmpty()
        }
    }
}
