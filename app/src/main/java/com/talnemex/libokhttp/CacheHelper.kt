package com.talnemex.libokhttp

import android.content.Context
import android.os.StatFs
import java.io.File

/** Disk cache directories and sizes of the HTTP clients. */
object CacheHelper {
    private const val MIN_DISK_CACHE_SIZE = 5L * 1024 * 1024
    private const val MAX_DISK_CACHE_SIZE = 50L * 1024 * 1024

    /** The API client's cache directory; null when it can't be made. */
    @JvmStatic
    fun createDefaultApiClientCacheDir(context: Context): File? = createCacheDir(context, "api-cache")

    /** The other clients' cache directory; null when it can't be made. */
    @JvmStatic
    fun createDefaultCacheDir(context: Context): File? = createCacheDir(context, "http-cache")

    /** 2% of the space of the cache's disk, within 5 MB to 50 MB. */
    @JvmStatic
    fun calculateDiskCacheSize(dir: File): Long {
        val available = try {
            val stat = StatFs(dir.absolutePath)
            stat.blockCountLong * stat.blockSizeLong / 50
        } catch (e: IllegalArgumentException) {
            MIN_DISK_CACHE_SIZE
        }
        return available.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
    }

    private fun createCacheDir(context: Context, name: String): File? =
        File(context.cacheDir, name).takeIf { it.isDirectory || it.mkdirs() }
}
