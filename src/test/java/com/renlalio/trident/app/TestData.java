/*
 * Inserts rows straight into the readings and notes tables of the scan database singleton through
 * its writable SQLite handle. This seeds test data without going through the app's own write
 * paths.
 */
package com.renlalio.trident.app;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renlalio.trident.app.database.ScanDatabase;

/**
 * Writes readings and notes into the app's database, as the sensor and the note screen would.
 */
public final class TestData {
    private TestData() {
    }

    public static void reading(long time, int mgdl, boolean scan) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("mgdl", mgdl);
        // SQLite has no boolean type, so the scan flag is stored as 1 or 0.
        values.put("scan", scan ? 1 : 0);
        database().insert("readings", null, values);
    }

    public static void note(long time, String text) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("text", text);
        database().insert("notes", null, values);
    }

    private static SQLiteDatabase database() {
        return ScanDatabase.Companion.getInstance().getWritableDatabase();
    }
}
