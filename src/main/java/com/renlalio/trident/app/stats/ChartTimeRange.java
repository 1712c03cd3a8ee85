package com.renlalio.trident.app.stats;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * The span of time a chart shows. Without an explicit start, the range reaches back from its end
 * over daysToLoad; both ends are expressed in the zone of the zone mode.
 */
public class ChartTimeRange {
    public final Period daysToLoad;
    private final DateTime start;
    private final DateTime end;
    private final int type;
    private final ZoneMode zoneMode;

    public ChartTimeRange(@Nullable DateTime start, DateTime end, Period daysToLoad, int type, ZoneMode zoneMode) {
        this.start = start;
        this.end = end;
        this.daysToLoad = daysToLoad;
        this.type = type;
        this.zoneMode = zoneMode;
    }

    public DateTime getStart() {
        return (start != null ? start : end.minus(daysToLoad)).withZone(zoneMode.getZone());
    }

    public DateTime getEnd() {
        return end.withZone(zoneMode.getZone());
    }
}
