/*
 * Reads the high and low glucose alarm settings from AppConfig and turns each into a whole mg/dL
 * threshold, or null when that alarm is off or unset; one shared instance serves every caller.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.core.appConfig.AlarmConfig;
import com.renlalio.trident.app.core.appConfig.AppConfig;

import settings.AlarmType;

/**
 * Gives the thresholds of the glucose alarms that are switched on.
 */
public class AlarmManager {
    private static final AlarmManager INSTANCE = new AlarmManager();

    public static AlarmManager getInstance() {
        return INSTANCE;
    }

    public Integer getActiveHighGlucoseAlarmThreshold() {
        return activeThreshold(AlarmType.highGlucose);
    }

    public Integer getActiveLowGlucoseAlarmThreshold() {
        return activeThreshold(AlarmType.lowGlucose);
    }

    private static Integer activeThreshold(AlarmType type) {
        AlarmConfig config = AppConfig.INSTANCE.retrieveAlarmConfigForType(type.getTypeName());
        // The result is null unless enabled is stored as true and a threshold exists. intValue
        // truncates, so 180.7 gives 180.
        if (config == null || !Boolean.TRUE.equals(config.getEnabled()) || config.getThreshold() == null) {
            return null;
        }
        return config.getThreshold().intValue();
    }
}
