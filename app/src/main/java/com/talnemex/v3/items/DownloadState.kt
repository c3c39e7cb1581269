package com.talnemex.v3.items

import java.io.Serializable

/** Whether a content can be downloaded ([available]) and its download, if there is one. */
data class DownloadState(val available: Boolean = false, val downloadInfo: DownloadInfo? = null) : Serializable

/** A download's state. */
data class DownloadInfo(
    val progress: Int,
    val isCompleted: Boolean,
    val isPaused: Boolean,
    val isExpired: Boolean
) : Serializable {
    val canPause: Boolean
        get() = !isCompleted && !isPaused
}
