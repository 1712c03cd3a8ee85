package com.renlalio.trident.app.stats;

import org.joda.time.DateTimeZone;

/**
 * The zone that a chart's time range is expressed in: the device's zone, or UTC.
 */
public enum ZoneMode {
    LOCAL,
    UTC;

    public DateTimeZone getZone() {
        return this == UTC ? DateTimeZone.UTC : DateTimeZone.getDefault();
    }
}
