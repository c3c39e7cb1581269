/*
 * Boolean preference for curl logging, on by default only in debuggable builds.
 */
package com.talnemex.utils

import android.content.pm.ApplicationInfo
import com.talnemex.app.TvApplication
import com.talnemex.tools.preferences.BooleanPreference

object CurlLogEnabledPreference : BooleanPreference(
    "curl_log_enabled",
    (TvApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
)
