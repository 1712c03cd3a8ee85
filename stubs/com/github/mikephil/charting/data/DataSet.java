/* Stand-in for the chart library's DataSet, written from this app's callers: a list of entries with colours (the label goes unshown). */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list of entries drawn in one style; colours cycle by entry index. */
public class DataSet<T extends Entry> {
    private final List<T> entries;
    private List<Integer> colors = Collections.singletonList(0xFF4A90E2);

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /** The entries whose x equals x, in order. */
    public List<T> getEntriesForXValue(float x) {
        List<T> result = new ArrayList<>();
        for (T e : entries) {
            if (e.getX() == x) {
                result.add(e);
            }
        }
        return result;
    }

    /** Uses one colour for all entries. */
    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
