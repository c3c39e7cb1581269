/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** The device and the user agent. */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final String MODEL = Build.MODEL;

    private Util() {
    }

    /** "&lt;applicationName&gt;/&lt;version name&gt; (Linux;Android &lt;release&gt;)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
