/*
 * The application: sets up the service directory and the bootstrapper before any screen starts.
 */
package com.renlalio.trident.app

import android.app.Application
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.AnalyticsManager
import com.renlalio.trident.app.startup.Bootstrapper

class TridentApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ServiceDirectory.INSTANCE = ServiceDirectory(this, AnalyticsManager())
        Bootstrapper.init(this)
    }
}
