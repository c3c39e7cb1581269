package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.tools.preferences.StringPreference

/** The folder of the storage new downloads go to; empty for the app's own storage. */
object DownloadsStoragePreference : StringPreference("downloads_storage", "")
