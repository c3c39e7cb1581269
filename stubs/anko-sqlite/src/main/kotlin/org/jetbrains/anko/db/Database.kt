// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry here serves: the
// members the app calls, on Android's own SQLite.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** An open helper whose database is used by one caller at a time ([use]). */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs [block] on the database (opened, and created or upgraded, when first needed). */
    @Synchronized
    fun <T> use(block: SQLiteDatabase.() -> T): T = writableDatabase.block()
}

/** A column's type and constraints, as SQL writes them. */
class SqlType(val sql: String) {
    operator fun plus(other: SqlType) = SqlType("$sql ${other.sql}")
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")

/** Creates the table [tableName] with [columns] (name and type); with [ifNotExists] an existing one stays. */
fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val definitions = columns.joinToString(", ") { (name, type) -> "\"$name\" ${type.sql}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}\"$tableName\" ($definitions)")
}
