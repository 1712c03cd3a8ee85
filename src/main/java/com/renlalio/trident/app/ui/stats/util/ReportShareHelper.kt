package com.renlalio.trident.app.ui.stats.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import common.VoidResult
import java.io.File
import java.io.FileOutputStream

/**
 * Builds share intents for report screenshots, stored as a PNG in the app cache.
 */
class ReportShareHelper {

    companion object {
        private val instance = ReportShareHelper()

        fun getInstance(): ReportShareHelper = instance
    }

    /**
     * Writes the bitmap to <cacheDir>/reports/report.png and returns an ACTION_SEND intent for it;
     * on any failure calls onError and returns null.
     */
    fun createShareIntent(
        context: Context,
        bitmap: Bitmap?,
        title: String,
        range: String,
        onError: (Throwable) -> VoidResult?
    ): Intent? {
        return try {
            if (bitmap == null) throw IllegalStateException("No report image")
            val dir = File(context.cacheDir, "reports")
            dir.mkdirs()
            val file = File(dir, "report.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            Intent(Intent.ACTION_SEND).apply {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, range)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } catch (e: Throwable) {
            onError(e)
            null
        }
    }
}
