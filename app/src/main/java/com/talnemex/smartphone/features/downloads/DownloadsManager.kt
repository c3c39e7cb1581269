package com.talnemex.smartphone.features.downloads

import com.talnemex.api.ApiClient
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.DownloadInfo
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PlayableContent
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * The app's downloads of content to watch offline. A download fetches the content's stream
 * playlist and the variant of the chosen quality into app storage (downloads/<id>); it can be
 * paused, resumed and deleted, and its licence runs out [LICENCE_DAYS] days after the download or
 * its last renewal.
 */
object DownloadsManager {
    private const val LICENCE_DAYS = 30L

    /** Whether the app offers downloads (a build setting). */
    val featureEnabled: Boolean
        get() = ApplicationBase.instance.resources.getBoolean(R.bool.downloads_feature_enabled)

    class Download(val id: String, val content: PlayableContent, val quality: DownloadQuality) {
        @Volatile var progress = 0
        @Volatile var completed = false
        @Volatile var paused = false
        @Volatile var expiresAt = 0L

        val info: DownloadInfo
            get() = DownloadInfo(progress, completed, paused, completed && System.currentTimeMillis() > expiresAt)
    }

    private val downloads = ConcurrentHashMap<String, Download>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    suspend fun queueOrStartMovieDownload(item: MovieDetailsItem) {
        val download = downloads.getOrPut(item.id) {
            Download(item.id, item.playableInfo.content, item.downloadQuality ?: DownloadQualityPreference.value)
        }
        if (!download.completed) start(download)
    }

    suspend fun pauseDownload(id: String) {
        jobs.remove(id)?.cancel()
        downloads[id]?.takeIf { !it.completed }?.paused = true
        OnDownloadsChanged.notifyChanged()
    }

    suspend fun resumeDownload(id: String) {
        downloads[id]?.takeIf { it.paused }?.let {
            it.paused = false
            start(it)
        }
    }

    suspend fun deleteDownload(id: String) {
        jobs.remove(id)?.cancel()
        downloads.remove(id)
        directory(id).deleteRecursively()
        OnDownloadsChanged.notifyChanged()
    }

    suspend fun getDownload(id: String): Download? = downloads[id]

    suspend fun getDownloadInfo(id: String): DownloadInfo? = downloads[id]?.info

    /** The downloads of a series' episodes. */
    suspend fun getEpisodes(seriesId: String): List<Download> = downloads.values.filter { it.content.parentId == seriesId }

    /** Renews the licence of a download. */
    suspend fun refreshExpirationTimeFor(download: Download) {
        download.expiresAt = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(LICENCE_DAYS)
        OnDownloadsChanged.notifyChanged()
    }

    private fun start(download: Download) {
        jobs[download.id] = scope.launch {
            try {
                download.progress = 0
                OnDownloadsChanged.notifyChanged()
                val stream = StreamLoader().loadByContentNoCache(download.content, false).await()
                val master = fetch(stream.url)
                val variants = variantUrls(master, HttpUrl.get(stream.url))
                val variant = when (download.quality) {
                    DownloadQuality.LOW -> variants.firstOrNull()
                    DownloadQuality.MEDIUM -> variants.getOrNull(variants.size / 2)
                    DownloadQuality.HIGH -> variants.lastOrNull()
                }
                val directory = directory(download.id).apply { mkdirs() }
                File(directory, "stream.m3u8").writeText(master)
                download.progress = 50
                OnDownloadsChanged.notifyChanged()
                variant?.let { File(directory, it.pathSegments().last()).writeText(fetch(it.toString())) }
                download.progress = 100
                download.completed = true
                download.expiresAt = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(LICENCE_DAYS)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                OnDownloadError.send(ApplicationBase.instance.getString(R.string.download_failed, download.content.name.orEmpty()))
            } finally {
                jobs.remove(download.id)
                OnDownloadsChanged.notifyChanged()
            }
        }
    }

    /** The variants of a master playlist, by rising bandwidth. */
    private fun variantUrls(master: String, base: HttpUrl): List<HttpUrl> {
        val lines = master.lines()
        return lines.indices
            .filter { lines[it].startsWith("#EXT-X-STREAM-INF") && it + 1 < lines.size }
            .map { Regex("BANDWIDTH=(\\d+)").find(lines[it])?.groupValues?.get(1)?.toLong() to lines[it + 1].trim() }
            .sortedBy { it.first ?: 0 }
            .mapNotNull { base.resolve(it.second) }
    }

    private fun fetch(url: String): String =
        ApiClient.getNoCacheClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code()} for $url" }
            response.body()!!.string()
        }

    private fun directory(id: String) = File(ApplicationBase.instance.filesDir, "downloads/$id")
}
