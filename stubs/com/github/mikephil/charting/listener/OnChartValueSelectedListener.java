/* Stand-in for the chart library's OnChartValueSelectedListener, written from this app's callers: told when a tap selects a value or nothing. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Receives the chart's selection after a tap. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
