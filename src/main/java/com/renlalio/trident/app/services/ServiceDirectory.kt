/*
 * Holds the app-wide services; the Application sets INSTANCE at startup.
 */
package com.renlalio.trident.app.services

import android.app.Application
import com.renlalio.trident.app.services.analytics.AnalyticsManager

class ServiceDirectory(val application: Application, val analyticsManager: AnalyticsManager) {
    companion object {
        lateinit var INSTANCE: ServiceDirectory
    }
}
