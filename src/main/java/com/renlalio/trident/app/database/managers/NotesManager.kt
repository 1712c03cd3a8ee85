/*
 * Reads the user's notes from the app's database.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.Note
import com.renlalio.trident.app.database.ScanDatabase

object NotesManager {
    fun notes(start: Long, end: Long): List<Note> = ScanDatabase.getInstance().notes(start, end)
}
