package com.talnemex.libapplication.common

import android.content.Context
import com.talnemex.api.util.Device

/** The app's version as it is shown. */
object ApplicationInfoHelper {
    /** Version name and code, e.g. "1.2.3 (574)". */
    @JvmStatic
    fun getVersionNameFull(context: Context): String = Device.getClientVersion(context)

    /** The version name alone, the core's version every flavour shares, e.g. "1.2.3". */
    @JvmStatic
    fun getCoreVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** Whether the app is laid out right to left. */
    fun isRTL(context: Context): Boolean =
        context.resources.configuration.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
}
