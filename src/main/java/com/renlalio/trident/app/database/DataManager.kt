/*
 * Reads glucose readings from the app's database.
 */
package com.renlalio.trident.app.database

import glucose.GlucoseReading

class DataManager {
    /**
     * Passes the range to the shared database unchanged: start is inclusive, end is exclusive, and
     * results come oldest first.
     */
    fun readings(start: Long, end: Long): List<GlucoseReading> = ScanDatabase.getInstance().readings(start, end)

    companion object {
        private val instance = DataManager()

        fun getInstance(): DataManager = instance
    }
}
