/* Stand-in for the chart library's BarEntry, written from this app's callers: one bar of a bar chart. */
package com.github.mikephil.charting.data;

/** One bar, centred on x and reaching from 0 to y. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
