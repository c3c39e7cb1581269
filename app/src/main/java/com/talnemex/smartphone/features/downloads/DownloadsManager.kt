package com.talnemex.smartphone.features.downloads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import com.talnemex.api.ApiClient
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libmediaplayercommon.base.player.IviStreamSource
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.db.DownloadsDbOpenHelper
import com.talnemex.smartphone.features.downloads.db.DownloadsTable
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadsStoragePreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadsWifiOnlyPreference
import com.talnemex.v3.dto.AudioshowDto
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.DownloadInfo
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.SeriesInfoItem
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.items.StreamPlayerItem
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import okhttp3.HttpUrl
import okhttp3.Request
import ru.valvonex.download.error.DownloadErrorDispatcher
import ru.valvonex.sdk.DefaultDownloadJob
import ru.valvonex.sdk.DownloadFileInfoCatalogManagerImpl
import ru.valvonex.sdk.DownloadQualityResolverImpl
import ru.valvonex.sdk.IviPlayerQuality
import ru.valvonex.sdk.IviSdk
import ru.valvonex.sdk.download.ContentDownloadEventListener
import ru.valvonex.sdk.download.DownloadJob
import ru.valvonex.sdk.download.DownloadTaskInfo
import ru.valvonex.sdk.download.model.DownloadedFileInfo
import ru.valvonex.sdk.download.model.DownloadedMediaFile
import ru.valvonex.sdk.download.model.IviDownloadErrorType
import ru.valvonex.sdk.download.storage.DownloadStorageHandlerImpl

/**
 * The app's downloads of content to watch offline. A download fetches the content's stream — the
 * variant of the chosen quality: its playlist and segments — into the chosen storage
 * (downloads/<id>). Downloads wait in a queue and run one at a time, in the order they were
 * queued, on Wi-Fi only when the settings say so; they can be paused, resumed and deleted, and the
 * downloads database keeps them. A download's licence runs out [LICENCE_DAYS] days after the
 * download or its last renewal, which the API grants by giving the content's stream again.
 */
object DownloadsManager {
    private const val LICENCE_DAYS = 30L
    private const val PLAYLIST = "stream.m3u8"
    /** The file, in a library download's folder, that holds its key in the library's offline catalogue. */
    private const val LIBRARY_KEY = "library.key"

    /** Whether the app offers downloads (a build setting). */
    val featureEnabled: Boolean
        get() = ApplicationBase.instance.resources.getBoolean(R.bool.downloads_feature_enabled)

    private val downloads = ConcurrentHashMap<String, DownloadItem>()
    private var running: Job? = null
    private var runningId: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        DownloadsDbOpenHelper.use {
            query(DownloadsTable.NAME, null, null, null, null, null, null).use { cursor ->
                while (cursor.moveToNext()) DownloadItem.from(cursor).let { downloads[it.id] = it }
            }
        }
        // Downloads that wait for Wi-Fi start when the network changes to it.
        ApplicationBase.instance.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = startNext()
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        startNext()
    }

    suspend fun queueOrStartMovieDownload(item: MovieDetailsItem) {
        val content = item.playableInfo.content
        queue(DownloadItem.Movie(item.id, content.name, content.imageUrl, streamInfo(content, item.downloadQuality), newDirectory(item.id), now()))
    }

    /** Queues the download of a series' episode, in the quality of the settings. */
    suspend fun queueOrStartEpisodeDownload(series: SeriesInfoItem, episode: EpisodeInSeriesItem) {
        val content = PlayableContent(episode.id, episode.name, PlayableContent.Type.EPISODE, episode.id, parentId = series.id)
        queue(DownloadItem.Episode(episode.id, episode.name, episode.preview.url, series.id, series.name, episode.seasonNumber,
            episode.number, streamInfo(content, null), newDirectory(episode.id), now()))
    }

    /** Queues the download of an audio show's part, in the quality of the settings. */
    suspend fun queueOrStartAudioshowPartDownload(show: AudioshowDto, part: PlayableContent) {
        queue(DownloadItem.AudioshowPart(part.id, part.name, part.imageUrl, show.id, show.name, streamInfo(part, null), newDirectory(part.id), now()))
    }

    suspend fun pauseDownload(id: String) {
        val download = synchronized(this) {
            downloads[id]?.takeIf { !it.completed }?.also {
                it.paused = true
                save(it)
            }
        }
        if (download != null) stopIfRunning(id)
        OnDownloadsChanged.notifyChanged()
        startNext()
    }

    suspend fun resumeDownload(id: String) {
        synchronized(this) {
            downloads[id]?.takeIf { it.paused }?.let {
                it.paused = false
                save(it)
            }
        }
        OnDownloadsChanged.notifyChanged()
        startNext()
    }

    suspend fun deleteDownload(id: String) {
        val download = synchronized(this) { downloads.remove(id) }
        DownloadsDbOpenHelper.use { delete(DownloadsTable.NAME, "${DownloadsTable.ID} = ?", arrayOf(id)) }
        stopIfRunning(id)
        // A download of the library's content is removed from the library's catalogue and storage.
        download?.libraryKey?.let { libraryJob.remove(it) }
        download?.directory?.deleteRecursively()
        OnDownloadsChanged.notifyChanged()
        startNext()
    }

    suspend fun getDownload(id: String): DownloadItem? = downloads[id]

    suspend fun getDownloadInfo(id: String): DownloadInfo? = downloads[id]?.info

    /** All downloads, in the order they were queued. */
    suspend fun getDownloads(): List<DownloadItem> = downloads.values.sortedBy { it.addedAt }

    /** The downloads of a series' episodes (or of an audio show's parts). */
    suspend fun getEpisodes(seriesId: String): List<DownloadItem> = getDownloads().filter { it.parentId == seriesId }

    /** The stream of a download that is complete and whose licence runs; null for any other. */
    suspend fun getStreamIfDownloaded(id: String): StreamItem? {
        val download = downloads[id]?.takeIf { it.completed && !it.isExpired } ?: return null
        // The library's download is played by the library's own player, from its offline catalogue.
        download.libraryKey?.let {
            val player = StreamPlayerItem(StreamPlayerItem.PlayerType.IVI_PLAYER, "", "", "", "", null, null, "", 0)
            return StreamItem(IviStreamSource.OFFLINE + it, "", 0, null, null, null, null, null, null, player)
        }
        val playlist = File(download.directory, PLAYLIST).takeIf { it.exists() } ?: return null
        return StreamItem(playlist.toURI().toString(), "hls", 0, null, null, null, null, null, null, null)
    }

    /**
     * Renews the licence of a download: the API must still give the content's stream, else the
     * download keeps its expiry and the failure is reported ([OnDownloadError]).
     */
    suspend fun refreshExpirationTimeFor(download: DownloadItem) {
        try {
            StreamLoader().loadByContentNoCache(playableContent(download), false).await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            OnDownloadError.send(ApplicationBase.instance.getString(R.string.download_renewal_failed, download.name.orEmpty()))
            return
        }
        synchronized(this) {
            download.expiresAt = now() + TimeUnit.DAYS.toMillis(LICENCE_DAYS)
            save(download)
        }
        OnDownloadsChanged.notifyChanged()
    }

    private fun streamInfo(content: PlayableContent, quality: DownloadQuality?) =
        DownloadItem.StreamInfo(content.contentId, content.allowedDrm, quality ?: DownloadQualityPreference.value)

    private fun playableContent(download: DownloadItem) = PlayableContent(
        download.id, download.name,
        when (download) {
            is DownloadItem.Episode -> PlayableContent.Type.EPISODE
            is DownloadItem.AudioshowPart -> PlayableContent.Type.AUDIOSHOW_PART
            is DownloadItem.Movie -> PlayableContent.Type.MOVIE
        },
        download.streamInfo.contentId, download.streamInfo.allowedDrm, parentId = download.parentId
    )

    private fun queue(download: DownloadItem) {
        synchronized(this) {
            if (downloads.containsKey(download.id)) return
            downloads[download.id] = download
            save(download)
        }
        OnDownloadsChanged.notifyChanged()
        startNext()
    }

    /** Starts the first download of the queue, unless one runs or downloads must wait for Wi-Fi. */
    private fun startNext(): Unit = synchronized(this) {
        if (running != null) return
        if (DownloadsWifiOnlyPreference.value && !onWifi()) return
        val next = downloads.values.filter { !it.completed && !it.paused }.minByOrNull { it.addedAt } ?: return
        runningId = next.id
        running = start(next)
    }

    private suspend fun stopIfRunning(id: String) {
        val job = synchronized(this) { running.takeIf { runningId == id } }
        job?.cancelAndJoin()
    }

    private fun start(download: DownloadItem): Job = scope.launch {
        try {
            download.progress = 0
            OnDownloadsChanged.notifyChanged()
            val stream = StreamLoader().loadByContentNoCache(playableContent(download), false).await()
            downloadFiles(download, stream)
            synchronized(this@DownloadsManager) {
                if (downloads[download.id] === download && !download.paused) {
                    download.progress = 100
                    download.completed = true
                    download.expiresAt = now() + TimeUnit.DAYS.toMillis(LICENCE_DAYS)
                    save(download)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed download waits, paused, to be resumed.
            synchronized(this@DownloadsManager) {
                download.paused = true
                if (downloads[download.id] === download) save(download)
            }
            OnDownloadError.send(ApplicationBase.instance.getString(R.string.download_failed, download.name.orEmpty()))
        } finally {
            synchronized(this@DownloadsManager) {
                if (runningId == download.id) {
                    running = null
                    runningId = null
                }
            }
            OnDownloadsChanged.notifyChanged()
            startNext()
        }
    }

    /**
     * Fetches the stream's variant of the download's quality (a stream without variants is its own
     * playlist) and its segments, then writes the playlist: a download is whole once its playlist
     * is there.
     */
    private suspend fun CoroutineScope.downloadFiles(download: DownloadItem, stream: StreamItem) {
        // The video library's content (IVI_PLAYER streams) is downloaded by the library's own
        // download job.
        if (stream.streamPlayer?.type == StreamPlayerItem.PlayerType.IVI_PLAYER) {
            return downloadFromLibrary(download, stream.streamPlayer)
        }
        val master = fetch(stream.url)
        val variants = variantUrls(master, HttpUrl.get(stream.url))
        val variant = when (download.streamInfo.quality) {
            DownloadQuality.LOW -> variants.firstOrNull()
            DownloadQuality.MEDIUM -> variants.getOrNull(variants.size / 2)
            DownloadQuality.HIGH -> variants.lastOrNull()
        }
        val playlistUrl = variant ?: HttpUrl.get(stream.url)
        val playlist = if (variant == null) master else fetch(variant.toString())
        val segments = playlist.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val directory = download.directory.apply { mkdirs() }
        segments.forEachIndexed { index, segment ->
            ensureActive()
            val url = playlistUrl.resolve(segment) ?: error("Bad segment $segment")
            fetchTo(url, File(directory, url.pathSegments().last()))
            download.progress = (index + 1) * 100 / (segments.size + 1)
            OnDownloadsChanged.notifyChanged()
        }
        ensureActive()
        // The local playlist names each segment by its file.
        File(directory, PLAYLIST).writeText(playlist.lines().joinToString("\n") { line ->
            line.trim().takeIf { it.isNotEmpty() && !it.startsWith("#") }?.let { playlistUrl.resolve(it)?.pathSegments()?.last() } ?: line
        })
    }

    /**
     * Downloads the video library's content with the library's download job, into its folder in app
     * storage, in the download's quality, until the library's offline catalogue has its file ready.
     */
    private suspend fun downloadFromLibrary(download: DownloadItem, player: StreamPlayerItem) {
        val job = libraryJob
        var removeListener: (() -> Unit)? = null
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                val listener = object : ContentDownloadEventListener {
                    override fun onFileReady(fileInfo: DownloadedFileInfo) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                    override fun onError(url: String, type: IviDownloadErrorType, reason: Exception) {
                        if (continuation.isActive) continuation.resumeWithException(reason)
                    }
                    override fun onProgress(info: DownloadTaskInfo) {
                        download.progress = info.progress
                        OnDownloadsChanged.notifyChanged()
                    }
                    override fun onStart(url: String, info: DownloadTaskInfo?) {}
                    override fun onCancelled(url: String, info: DownloadTaskInfo?) {}
                    override fun onPaused(url: String, info: DownloadTaskInfo?) {}
                    override fun onCompleted(info: DownloadTaskInfo) {}
                    override fun onFailed(info: DownloadTaskInfo, type: IviDownloadErrorType) {
                        if (continuation.isActive) continuation.resumeWithException(IllegalStateException("Library download failed: $type"))
                    }
                    override fun onPending(info: DownloadTaskInfo) {}
                }
                job.init(player.appVersion ?: 0, player.session.orEmpty(), player.contentId?.toIntOrNull() ?: 0,
                    player.key.orEmpty(), player.k1.orEmpty(), player.k2.orEmpty(), object : DownloadJob.DownloadCallback {
                        override fun onInitSuccess(contentKey: String, files: Array<DownloadedMediaFile>) {
                            // Paused or deleted while the library set it up: the library does not start it.
                            if (!continuation.isActive) return
                            File(download.directory.apply { mkdirs() }, LIBRARY_KEY).writeText(contentKey)
                            // A failure that the catalogue keeps from before is cleared, else the listener hears it at once.
                            job.setOfflineFileException(contentKey, IviDownloadErrorType.NONE)
                            job.addDownloadListener(contentKey, listener)
                            removeListener = { job.removeDownloadListener(contentKey, listener) }
                            continuation.invokeOnCancellation { job.pauseAll() }
                            job.start(download.streamInfo.quality.libraryQuality)
                        }
                        override fun onInitError(errorCode: Int) = continuation.resumeWithException(IllegalStateException("Library download init failed: $errorCode"))
                    })
            }
        } finally {
            // This start's listener goes with it, else each resume would add one more.
            removeListener?.invoke()
        }
    }

    /** The library's download job, made once the library is set up and its offline catalogue read. */
    private val libraryJob by lazy {
        val context = ApplicationBase.instance
        IviSdk.init(context)
        DownloadFileInfoCatalogManagerImpl().init(context)
        DefaultDownloadJob(DownloadQualityResolverImpl(),
            { IviDownloadErrorType.valueOf(DownloadErrorDispatcher.getInstance().getErrorType(it).name) },
            DownloadStorageHandlerImpl(context)).apply { initContext(context) }
    }

    /** The key of a library download in the library's offline catalogue; null for any other download. */
    private val DownloadItem.libraryKey: String?
        get() = File(directory, LIBRARY_KEY).takeIf { it.exists() }?.readText()

    private val DownloadQuality.libraryQuality
        get() = when (this) {
            DownloadQuality.LOW -> IviPlayerQuality.LOW
            DownloadQuality.MEDIUM -> IviPlayerQuality.HIGH
            DownloadQuality.HIGH -> IviPlayerQuality.HD1080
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

    private fun fetchTo(url: HttpUrl, file: File) =
        ApiClient.getNoCacheClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code()} for $url" }
            file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
        }

    private fun save(download: DownloadItem) = DownloadsDbOpenHelper.use {
        insertWithOnConflict(DownloadsTable.NAME, null, download.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** A new download's folder, on the storage of the settings. */
    private fun newDirectory(id: String) =
        File(DownloadsStoragePreference.value.ifEmpty { ApplicationBase.instance.filesDir.path }, "downloads/$id")

    private fun onWifi() = ApplicationBase.instance.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        ?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true

    private fun now() = System.currentTimeMillis()
}
