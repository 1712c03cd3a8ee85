package com.renlalio.trident.app.ui.stats;

/**
 * What a report loads for its range: the readings alone, or the readings and the notes.
 */
public enum DataRequest {
    READINGS(false),
    READINGS_AND_NOTES(true);

    public final boolean notes;

    DataRequest(boolean notes) {
        this.notes = notes;
    }
}
