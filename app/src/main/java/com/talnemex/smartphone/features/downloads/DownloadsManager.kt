package com.talnemex.smartphone.features.downloads

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.smartphone.R

/** The app's downloads of content to watch offline. */
object DownloadsManager {
    /** Whether the app offers downloads (a build setting). */
    val featureEnabled: Boolean
        get() = ApplicationBase.instance.resources.getBoolean(R.bool.downloads_feature_enabled)
}
