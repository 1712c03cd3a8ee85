/*
 * The app's SQLite database of glucose readings (time in ms, mg/dL, whether it was a scan) and
 * notes (time in ms, text), read by time range.
 */
package com.renlalio.trident.app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renlalio.trident.app.services.ServiceDirectory
import glucose.GlucoseReading

/**
 * Version 1 of scans.db. SQLiteOpenHelper runs onCreate when the file is first created and runs
 * the empty onUpgrade only when the version number rises.
 */
class ScanDatabase(private val context: Context) : SQLiteOpenHelper(context, "scans.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Times are epoch milliseconds, and scan holds 0 or 1, which the private readings turns
        // back into a Boolean by comparing it with 1.
        db.execSQL("CREATE TABLE readings (id INTEGER PRIMARY KEY, time INTEGER NOT NULL, mgdl INTEGER NOT NULL, scan INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY, time INTEGER NOT NULL, text TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Readings from start (inclusive) to end (exclusive), oldest first. */
    fun readings(start: Long, end: Long): List<GlucoseReading> =
        readings("WHERE time >= ? AND time < ? ORDER BY time", start.toString(), end.toString())

    /**
     * The newest reading with scan = 1, or null when there is none.
     */
    fun latestScan(): GlucoseReading? = readings("WHERE scan = 1 ORDER BY time DESC LIMIT 1").firstOrNull()

    fun notes(start: Long, end: Long): List<Note> =
        readableDatabase.rawQuery("SELECT time, text FROM notes WHERE time >= ? AND time < ? ORDER BY time",
            arrayOf(start.toString(), end.toString())).use { cursor ->
            generateSequence { if (cursor.moveToNext()) Note(cursor.getLong(0), cursor.getString(1)) else null }.toList()
        }

    /**
     * Adds the caller's clause to the shared SELECT. Values are bound as ? arguments rather than
     * placed in the SQL text, and use closes the cursor even if reading throws.
     */
    private fun readings(clause: String, vararg args: String): List<GlucoseReading> =
        readableDatabase.rawQuery("SELECT time, mgdl, scan FROM readings $clause", arrayOf(*args)).use { cursor ->
            generateSequence {
                // Columns are read by position in the SELECT's order (time, mgdl, scan), and the
                // sequence ends when moveToNext returns false.
                if (cursor.moveToNext()) GlucoseReading(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2) == 1) else null
            }.toList()
        }

    companion object {
        private var instance: ScanDatabase? = null

        /** One database for the running application. */
        @Synchronized
        fun getInstance(): ScanDatabase {
            val application = ServiceDirectory.INSTANCE.application
            // Reuses the helper only while it was built for the current application. If
            // ServiceDirectory.INSTANCE now holds another application, a new helper replaces it,
            // and @Synchronized keeps two threads from building two at once.
            return instance?.takeIf { it.context === application } ?: ScanDatabase(application).also { instance = it }
        }
    }
}

class Note(val time: Long, val text: String)
