/*
 * The app configuration, kept in SharedPreferences: alarm configurations stored under
 * "alarm.<type>.enabled" and "alarm.<type>.threshold", and other settings under their own key.
 */
package com.renlalio.trident.app.core.appConfig

import android.content.Context
import com.renlalio.trident.app.services.ServiceDirectory

object AppConfig {
    private val preferences
        get() = ServiceDirectory.INSTANCE.application.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    /** Null when nothing is stored for that alarm type. */
    fun retrieveAlarmConfigForType(typeName: String): AlarmConfig? {
        val values = preferences.all
        val enabled = values["alarm.$typeName.enabled"] as Boolean?
        val threshold = (values["alarm.$typeName.threshold"] as Float?)?.toDouble()
        return if (enabled == null && threshold == null) null else AlarmConfig(enabled, threshold)
    }

    fun retrieveConfigurationForKey(key: String): Any? = preferences.all[key]
}

class AlarmConfig(val enabled: Boolean?, val threshold: Double?)

object AppConfigConstKeys {
    enum class UserSettingsKeys {
        HighAlarmDefaultEnabled,
        LowAlarmDefaultEnabled,
        AltGlucoseScreens,
        UserThresholds,
    }
}
