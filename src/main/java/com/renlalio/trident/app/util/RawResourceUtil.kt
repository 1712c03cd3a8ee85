/*
 * Builds uris that point at raw resources of the app.
 */
package com.renlalio.trident.app.util

import android.content.Context
import android.net.Uri

object RawResourceUtil {
    /** Returns android.resource://<package>/<resId>. */
    fun uri(context: Context, resId: Int): Uri =
        Uri.parse("android.resource://${context.packageName}/$resId")
}
