package com.talnemex.app

import android.content.Context
import android.os.Build
import com.talnemex.lib.R
import java.net.URLEncoder
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.switchlocale.LocaleSwitchHelper
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import com.talnemex.utils.lifecycle.LastStartedActivityLink

/**
 * The TV application: the shared set-up of every app flavour, which subclasses it in the manifest.
 */
abstract class TvApplication : ApplicationBase() {

    /** What the app calls itself in web requests: name, version and device. */
    val userAgent: UserAgent by lazy {
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        UserAgent("${getString(R.string.app_name)}/$version (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")
    }

    /** A user agent; [encoded] is safe in an HTTP header (non-ASCII characters percent-encoded). */
    class UserAgent(val value: String) {
        val encoded: String = value.map { if (it.code in 0x20..0x7E) it.toString() else URLEncoder.encode(it.toString(), "UTF-8") }
            .joinToString("")
    }

    override fun onCreate() {
        // Registered before the modules' init (in super.onCreate), which may start screens.
        registerActivityLifecycleCallbacks(LastStartedActivityLink.CALLBACKS)
        registerActivityLifecycleCallbacks(ForegroundBackgroundSwitchHandler.getInstance())
        super.onCreate()
    }

    companion object {
        /** The running application, for Java and for Kotlin callers that call it as a function. */
        @JvmStatic
        fun getInstance(): TvApplication = ApplicationBase.instance as TvApplication

        /** The running application, for Kotlin callers that read it as a property. */
        val instance: TvApplication
            @JvmName("instance") get() = getInstance()

        /** Base context of every activity: the context in the locale the user chose, if any. */
        @JvmStatic
        fun wrapBaseContext(context: Context): Context =
            LocaleSwitchHelper.wrapContextWithLocaleIfNeeded(context)
    }
}
