/*
 * Opens the downloads database as one shared object and creates its table from DownloadsTable's
 * column list the first time the file is created. The true flag passed to createTable makes
 * creation succeed even if the table already exists.
 */
package com.talnemex.smartphone.features.downloads.db

import android.database.sqlite.SQLiteDatabase
import com.talnemex.app.TvApplication
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.createTable

/**
 * Database helper that provides access to the downloads database.
 */
object DownloadsDbOpenHelper : ManagedSQLiteOpenHelper(TvApplication.getInstance(), "downloaded_content.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.createTable(DownloadsTable.NAME, true, *DownloadsTable.columnsInitialization.toTypedArray())
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
