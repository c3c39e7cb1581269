package com.talnemex.app

import android.content.Context
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.switchlocale.LocaleSwitchHelper
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler
import com.talnemex.utils.lifecycle.LastStartedActivityLink

/**
 * The TV application: the shared set-up of every app flavour, which subclasses it in the manifest.
 */
abstract class TvApplication : ApplicationBase() {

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
