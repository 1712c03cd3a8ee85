package glucose;

import settings.AppUserSettings;

/**
 * One glucose value in mg/dL at a time in ms, from a scan or from the sensor's history.
 */
public class GlucoseReading {
    public enum RangeStatus { low, inRange, high }

    public static final int STANDARD_RANGE_LOW = 70;
    public static final int STANDARD_RANGE_HIGH = 180;

    private final long timestamp;
    private final int mgdl;
    private final boolean scan;

    public GlucoseReading(long timestamp, int mgdl, boolean scan) {
        this.timestamp = timestamp;
        this.mgdl = mgdl;
        this.scan = scan;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMgdl() {
        return mgdl;
    }

    public boolean isScan() {
        return scan;
    }

    /** The value in the user's glucose unit. */
    public double getLcValue() {
        return AppUserSettings.INSTANCE.getGlucoseUnit().fromMgdl(mgdl);
    }

    public RangeStatus getRangeStatus() {
        return statusIn(STANDARD_RANGE_LOW, STANDARD_RANGE_HIGH);
    }

    public RangeStatus getUserRangeStatus() {
        return statusIn(AppUserSettings.INSTANCE.getTargetRangeLow(), AppUserSettings.INSTANCE.getTargetRangeHigh());
    }

    private RangeStatus statusIn(int low, int high) {
        return mgdl < low ? RangeStatus.low : mgdl > high ? RangeStatus.high : RangeStatus.inRange;
    }
}
