package settings;

/**
 * The glucose alarms whose configuration is kept under their type name.
 */
public enum AlarmType {
    highGlucose,
    lowGlucose;

    public String getTypeName() {
        return name();
    }
}
