/*
 * Holds one report's time range with its glucose readings and, when the request asks for them, its
 * notes. load defers all reading to subscription time. Both reads then use the same start and end
 * millis taken from the range, so readings and notes cover the same window.
 */
package com.renlalio.trident.app.ui.stats;

import com.renlalio.trident.app.database.DataManager;
import com.renlalio.trident.app.database.Note;
import com.renlalio.trident.app.database.managers.NotesManager;
import com.renlalio.trident.app.stats.ChartTimeRange;
import com.renlalio.trident.app.stats.ZoneMode;

import glucose.GlucoseReading;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

/**
 * The readings, and the notes where asked for, of one report's time range.
 */
public class ReportData {
    public final ChartTimeRange chartTime;
    public final List<GlucoseReading> historicGlucoseReadings;
    public final List<Note> notes;

    public ReportData(ChartTimeRange chartTime, List<GlucoseReading> historicGlucoseReadings, List<Note> notes) {
        this.chartTime = chartTime;
        this.historicGlucoseReadings = historicGlucoseReadings;
        this.notes = notes;
    }

    /**
     * True when no readings were loaded, even if notes were.
     */
    public boolean hasNoData() {
        return historicGlucoseReadings.isEmpty();
    }

    /**
     * Reads the range when subscribed; the range already holds its ends in the zone mode's zone.
     */
    public static Observable<ReportData> load(DataManager dataManager, NotesManager notesManager, ChartTimeRange range,
                                              DataRequest request, ZoneMode zoneMode) {
        // fromCallable does the reads again on each subscription, on whatever scheduler the
        // subscriber uses.
        return Observable.fromCallable(() -> {
            long start = range.getStart().getMillis();
            long end = range.getEnd().getMillis();
            // When notes are not requested the list is empty, not null, so callers can iterate
            // notes without a null check.
            return new ReportData(range, dataManager.readings(start, end),
                    request.notes ? notesManager.notes(start, end) : Collections.emptyList());
        });
    }
}
