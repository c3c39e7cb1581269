/*
 * Names the columns of the downloads table and pairs each with its SQLite type, so the table can
 * be created through Anko's database helpers. The constants are what queries use to reach a
 * column, and columnsInitialization gives the order and types of the columns at creation.
 */
package com.talnemex.smartphone.features.downloads.db

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT

/** The downloads database's table of downloads: one row a download. */
object DownloadsTable {
    const val NAME = "Downloads"
    const val ID = "id"
    /** "movie" or "episode". */
    const val TYPE = "type"
    /**
     * The column is named "name", not "title", so queries must go through this constant.
     */
    const val TITLE = "name"
    const val PREVIEW = "preview"
    const val PARENT_ID = "parent_id"
    const val PARENT_NAME = "parent_name"
    const val SEASON = "season"
    const val EPISODE = "episode"
    const val CONTENT_ID = "content_id"
    /** The DRM types the stream allows, comma-separated. */
    const val ALLOWED_DRM = "allowed_drm"
    const val QUALITY = "quality"
    /** The folder the download's files go to. */
    const val DIRECTORY = "directory"
    const val ADDED_AT = "added_at"
    const val PROGRESS = "progress"
    /**
     * SQLite has no boolean type, so the completed and paused flags are kept in INTEGER columns.
     */
    const val COMPLETED = "completed"
    const val PAUSED = "paused"
    const val EXPIRES_AT = "expires_at"

    /**
     * ID is TEXT PRIMARY KEY, so each download id can have only one row.
     */
    val columnsInitialization = listOf(
        ID to TEXT + PRIMARY_KEY,
        TYPE to TEXT,
        TITLE to TEXT,
        PREVIEW to TEXT,
        PARENT_ID to TEXT,
        PARENT_NAME to TEXT,
        SEASON to INTEGER,
        EPISODE to INTEGER,
        CONTENT_ID to TEXT,
        ALLOWED_DRM to TEXT,
        QUALITY to TEXT,
        DIRECTORY to TEXT,
        ADDED_AT to INTEGER,
        PROGRESS to INTEGER,
        COMPLETED to INTEGER,
        PAUSED to INTEGER,
        EXPIRES_AT to INTEGER
    )
}
