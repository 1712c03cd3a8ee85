/*
 * Records analytics events. There is no analytics backend, so each event is written to the log.
 */
package com.renlalio.trident.app.services.analytics

import android.os.Bundle
import com.renlalio.trident.app.frameworks.utils.Logger

class AnalyticsManager {
    private val TAG = "Analytics"

    /** Logs [name] with the bundle's entries, e.g. "app_error  {app_error_reason=ns_invalid_token}". */
    fun logEvent(name: String, bundle: Bundle) {
        @Suppress("DEPRECATION")
        val params = bundle.keySet().joinToString(", ", "{", "}") { "$it=${bundle.get(it)}" }
        Logger.info(TAG, "$name $params")
    }

    /** Logs an event that has no parameters. */
    fun event(key: String) {
        Logger.info(TAG, key)
    }
}
