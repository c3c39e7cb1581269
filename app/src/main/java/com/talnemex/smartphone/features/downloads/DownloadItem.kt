/*
 * Models one download and converts it to and from a row of DownloadsTable. The sealed subclasses
 * differ only in what parentId means and in which extra columns they fill: toContentValues writes
 * a TYPE tag plus the subclass fields, and from() reads the tag back to choose the subclass, then
 * restores the mutable progress fields. Those four fields change after construction and are not
 * constructor arguments, so a row round-trips only while both directions list the same columns.
 */
package com.talnemex.smartphone.features.downloads

import android.content.ContentValues
import android.content.res.Resources
import android.database.Cursor
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.db.DownloadsTable
import com.talnemex.v3.items.DownloadInfo
import com.talnemex.v3.items.PlayableContent
import java.io.File

/**
 * A content downloaded, or on its way, to watch offline: a movie, an episode of a series or a part of
 * an audio show, its files in [directory]. Its licence runs until [expiresAt].
 */
sealed class DownloadItem(
    val id: String,
    val name: String?,
    val preview: String?,
    val parentId: String?,
    val streamInfo: StreamInfo,
    val directory: File,
    val addedAt: Long
) {
    /** The stream the download is made of: the content's by [contentId], in [quality]. */
    class StreamInfo(val contentId: String, val allowedDrm: List<String>?, val quality: DownloadQuality)

    @Volatile var progress = 0
    @Volatile var completed = false
    @Volatile var paused = false
    /**
     * Zero until a licence is granted, so a completed item with expiresAt 0 already counts as
     * expired.
     */
    @Volatile var expiresAt = 0L

    /**
     * Only a completed download can expire; an unfinished one is never expired, whatever expiresAt
     * holds.
     */
    val isExpired: Boolean
        get() = completed && System.currentTimeMillis() > expiresAt

    val info: DownloadInfo
        get() = DownloadInfo(progress, completed, paused, isExpired)

    /**
     * A movie has no parent, so parentId is stored as null.
     */
    class Movie(id: String, name: String?, preview: String?, streamInfo: StreamInfo, directory: File, addedAt: Long) :
        DownloadItem(id, name, preview, null, streamInfo, directory, addedAt)

    /**
     * The seriesId becomes parentId, which is how episodes are grouped under their series.
     */
    class Episode(
        id: String,
        name: String?,
        preview: String?,
        seriesId: String,
        val seriesName: String?,
        val seasonNumber: Int,
        val episodeNumber: Int,
        streamInfo: StreamInfo,
        directory: File,
        addedAt: Long
    ) : DownloadItem(id, name, preview, seriesId, streamInfo, directory, addedAt) {
        // The format receives the season first, then the episode; for example, 2 and 5 are passed
        // in that order.
        fun seasonNumberWithEpisode(resources: Resources): String =
            resources.getString(R.string.season_episode, seasonNumber, episodeNumber)
    }

    class AudioshowPart(
        id: String,
        name: String?,
        preview: String?,
        showId: String,
        val showName: String?,
        streamInfo: StreamInfo,
        directory: File,
        addedAt: Long
    ) : DownloadItem(id, name, preview, showId, streamInfo, directory, addedAt) {
        /** The part as the audio player plays it (from its files, once downloaded). */
        val playable: PlayableContent
            get() = PlayableContent(id, name, PlayableContent.Type.AUDIOSHOW_PART, streamInfo.contentId, streamInfo.allowedDrm, preview, showName, parentId)
    }

    /** The download as its row of [DownloadsTable]. */
    fun toContentValues() = ContentValues().apply {
        put(DownloadsTable.ID, id)
        // The when is exhaustive over the sealed subclasses, so a new subclass needs a tag both
        // here and in from().
        put(DownloadsTable.TYPE, when (this@DownloadItem) {
            is Episode -> EPISODE
            is AudioshowPart -> AUDIOSHOW_PART
            is Movie -> MOVIE
        })
        put(DownloadsTable.TITLE, name)
        put(DownloadsTable.PREVIEW, preview)
        put(DownloadsTable.PARENT_ID, parentId)
        (this@DownloadItem as? Episode)?.let {
            put(DownloadsTable.PARENT_NAME, it.seriesName)
            put(DownloadsTable.SEASON, it.seasonNumber)
            put(DownloadsTable.EPISODE, it.episodeNumber)
        }
        (this@DownloadItem as? AudioshowPart)?.let { put(DownloadsTable.PARENT_NAME, it.showName) }
        put(DownloadsTable.CONTENT_ID, streamInfo.contentId)
        // The list is joined with commas (for example ["a","b"] becomes "a,b") and read back with
        // split(","); a null list stays null.
        put(DownloadsTable.ALLOWED_DRM, streamInfo.allowedDrm?.joinToString(","))
        // Stored by enum name and read back with valueOf, so renaming a constant makes reading old
        // rows throw IllegalArgumentException.
        put(DownloadsTable.QUALITY, streamInfo.quality.name)
        put(DownloadsTable.DIRECTORY, directory.path)
        put(DownloadsTable.ADDED_AT, addedAt)
        put(DownloadsTable.PROGRESS, progress)
        // Booleans are stored as integers, which from() reads back by comparing with zero.
        put(DownloadsTable.COMPLETED, completed)
        put(DownloadsTable.PAUSED, paused)
        put(DownloadsTable.EXPIRES_AT, expiresAt)
    }

    companion object {
        private const val MOVIE = "movie"
        private const val EPISODE = "episode"
        private const val AUDIOSHOW_PART = "audioshow_part"

        /** The download of the cursor's row of [DownloadsTable]. */
        fun from(cursor: Cursor): DownloadItem {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // table without any of these columns cannot be read.
            fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
            fun number(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
            val streamInfo = StreamInfo(
                text(DownloadsTable.CONTENT_ID),
                text(DownloadsTable.ALLOWED_DRM)?.split(","),
                DownloadQuality.valueOf(text(DownloadsTable.QUALITY))
            )
            val directory = File(text(DownloadsTable.DIRECTORY))
            val addedAt = number(DownloadsTable.ADDED_AT)
            // A TYPE that is null or unknown falls back to Movie.
            val download = when (text(DownloadsTable.TYPE)) {
                EPISODE -> Episode(
                    text(DownloadsTable.ID), text(DownloadsTable.TITLE), text(DownloadsTable.PREVIEW), text(DownloadsTable.PARENT_ID),
                    text(DownloadsTable.PARENT_NAME), number(DownloadsTable.SEASON).toInt(), number(DownloadsTable.EPISODE).toInt(),
                    streamInfo, directory, addedAt
                )
                AUDIOSHOW_PART -> AudioshowPart(
                    text(DownloadsTable.ID), text(DownloadsTable.TITLE), text(DownloadsTable.PREVIEW), text(DownloadsTable.PARENT_ID),
                    text(DownloadsTable.PARENT_NAME), streamInfo, directory, addedAt
                )
                else -> Movie(text(DownloadsTable.ID), text(DownloadsTable.TITLE), text(DownloadsTable.PREVIEW), streamInfo, directory, addedAt)
            }
            // The mutable state is set after construction because the constructors do not take it.
            return download.apply {
                progress = number(DownloadsTable.PROGRESS).toInt()
                completed = number(DownloadsTable.COMPLETED) != 0L
                paused = number(DownloadsTable.PAUSED) != 0L
                expiresAt = number(DownloadsTable.EXPIRES_AT)
            }
        }
    }
}
