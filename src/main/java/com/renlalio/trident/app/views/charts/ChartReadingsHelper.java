package com.renlalio.trident.app.views.charts;

import androidx.annotation.Nullable;

import com.renlalio.trident.app.database.ScanDatabase;
import com.renlalio.trident.app.ui.home.viewmodel.ScanBannerViewModel;

import glucose.GlucoseReading;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import units.GlucoseUnit;

/**
 * Reads what the glucose chart shows from the scan database.
 */
public final class ChartReadingsHelper {
    private ChartReadingsHelper() {
    }

    public static List<GlucoseReading> getReadings(List<GlucoseReading> readings) {
        return readings;
    }

    /**
     * Takes the readings of the display type and the notes up to the chart's end, and the latest
     * scan of the scan banner when it is not after the end. Alternative glucose screens only
     * change how ChartBuilder draws the input. Null when there is no reading to chart.
     */
    @Nullable
    public static ChartInput createChartInput(ChartMode chartMode, DateTime end, int targetRangeLow, int targetRangeHigh,
                                              @Nullable Integer highGlucoseThreshold, @Nullable Integer lowGlucoseThreshold,
                                              GlucoseUnit glucoseUnit, ChartMode.DisplayType displayType,
                                              ScanDatabase scanDatabase, MarkInterval markInterval,
                                              ScanBannerViewModel scanBannerViewModel, boolean isAltGlucoseScreensEnabled,
                                              boolean shouldUseUserThresholds) {
        List<GlucoseReading> readings = new ArrayList<>();
        for (GlucoseReading reading : scanDatabase.readings(0, end.getMillis() + 1)) {
            if (displayType == ChartMode.DisplayType.ALL_READINGS || reading.isScan()) {
                readings.add(reading);
            }
        }
        if (readings.isEmpty()) {
            return null;
        }
        GlucoseReading lastScan = scanBannerViewModel.getLatestScan();
        if (lastScan != null && lastScan.getTimestamp() > end.getMillis()) {
            lastScan = null;
        }
        return new ChartInput(chartMode, end, targetRangeLow, targetRangeHigh, highGlucoseThreshold, lowGlucoseThreshold,
                glucoseUnit, markInterval, readings, scanDatabase.notes(0, end.getMillis() + 1), lastScan,
                shouldUseUserThresholds);
    }
}
