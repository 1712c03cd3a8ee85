/*
 * Gives the signed-in LibreView session kept in SharedPreferences "libreview_session".
 */
package com.renlalio.trident.app.ui.libreview.data

import android.content.Context
import com.renlalio.trident.app.services.ServiceDirectory

object LibreViewRepository {
    /** Returns the stored session, or null when no token is stored. */
    fun currentSession(): LibreViewSession? {
        val token = ServiceDirectory.INSTANCE.application
            .getSharedPreferences("libreview_session", Context.MODE_PRIVATE)
            .getString("newYuToken", null)
        return token?.let { LibreViewSession(it) }
    }
}
