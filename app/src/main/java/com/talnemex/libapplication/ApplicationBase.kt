/*
 * Base application that publishes itself as a static instance, gives each named process its own
 * WebView data directory, installs the local broadcast manager and, in the main process only,
 * fires the library init intent. onCreate runs these steps in a fixed order: WebView suffix,
 * super, instance, broadcast manager, then receivers. onTerminate destroys the manager.
 */
package com.talnemex.libapplication

import android.app.Application
import android.content.Intent
import android.os.Build
import android.webkit.WebView
import com.talnemex.libapplication.common.process.ProcessHelper
import com.talnemex.utils.TvDefaultLocalBroadcastManager
import com.talnemex.utils.TvLocalBroadcastManager

abstract class ApplicationBase : Application() {
    init {
        // Executed before onCreate is called
        instance = this
    }

    override fun onCreate() {
        // Separate WebView data directory for each process
        val processName = ProcessHelper.getCurrentProcessName(this)
        // A name comes back only for processes with a ':' suffix, so the default process keeps the
        // shared WebView directory. The suffix must be set before any WebView is used in the
        // process, which is why this runs first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !processName.isNullOrEmpty()) {
            WebView.setDataDirectorySuffix(processName)
        }

        super.onCreate()

        instance = this
        initLocalBroadcastManager()
        initLibraryReceivers()
    }

    override fun onTerminate() {
        destroyLocalBroadcastManager()
        super.onTerminate()
    }

    protected fun initLocalBroadcastManager() {
        TvLocalBroadcastManager.init(TvDefaultLocalBroadcastManager.getInstance(this))
    }

    protected fun destroyLocalBroadcastManager() {
        TvLocalBroadcastManager.destroy()
    }

    protected fun initLibraryReceivers() {
        if (ProcessHelper.isMainProcess(this)) {
            // Calls onReceive directly, so the init work runs synchronously here rather than
            // through a broadcast.
            MultipleBroadcastReceiver().onReceive(this, Intent(INTENT_FILTER_INIT))
        }
    }

    companion object {
        @JvmStatic
        lateinit var instance: ApplicationBase
            protected set

        const val INTENT_FILTER_INIT = "com.talnemex.tv.intent_init"
    }
}
