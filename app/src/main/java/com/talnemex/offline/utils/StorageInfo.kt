package com.talnemex.offline.utils

import android.content.Context
import android.os.Environment
import com.talnemex.difflist.WithId

/**
 * A storage that downloads can go to: the app's folder [path] on it, whether it is external to the
 * app (shared storage) or removable (a memory card), its free and total space, and whether downloads
 * go there now ([isSelected]).
 */
data class StorageInfo(
    val path: String,
    val isExternal: Boolean,
    val isRemovable: Boolean,
    val freeBytes: Long,
    val totalBytes: Long,
    val isSelected: Boolean
) : WithId {
    override val id: String
        get() = path

    companion object {
        /** The app's own storage and each external one that is mounted, [selectedPath] the chosen one. */
        fun all(context: Context, selectedPath: String): List<StorageInfo> {
            val external = context.getExternalFilesDirs(null).filterNotNull()
                .filter { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }
            return (listOf(context.filesDir) + external).map { folder ->
                val isExternal = folder != context.filesDir
                StorageInfo(folder.path, isExternal, isExternal && Environment.isExternalStorageRemovable(folder),
                    folder.usableSpace, folder.totalSpace, folder.path == selectedPath)
            }
        }
    }
}
