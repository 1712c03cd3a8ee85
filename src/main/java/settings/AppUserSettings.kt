/*
 * The user's chart settings, kept in SharedPreferences: target range in mg/dL and glucose unit.
 */
package settings

import android.content.Context
import com.renlalio.trident.app.services.ServiceDirectory
import units.GlucoseUnit

object AppUserSettings {
    private val preferences
        get() = ServiceDirectory.INSTANCE.application.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    val targetRangeLow: Int
        get() = preferences.getInt("targetRangeLow", 70)

    val targetRangeHigh: Int
        get() = preferences.getInt("targetRangeHigh", 180)

    val glucoseUnit: GlucoseUnit
        get() = GlucoseUnit.valueOf(preferences.getString("glucoseUnit", null) ?: GlucoseUnit.MG_PER_DECILITER.name)
}
