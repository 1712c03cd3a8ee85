/* Stand-in for the chart library's LineDataSet, written from this app's callers: one line with its points and style. */
package com.github.mikephil.charting.data;

import java.util.List;

/** A line through its entries, drawn with a circle at each entry. */
public class LineDataSet extends DataSet<Entry> {
    private boolean drawHighlightIndicators = true;
    private float lineWidth = 4f;
    private float circleRadius = 4f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicators() {
        return drawHighlightIndicators;
    }

    /** Line width in pixels; 0 draws only the points. */
    public void setLineWidth(float px) {
        lineWidth = px;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float px) {
        circleRadius = px;
    }

    public float getCircleRadius() {
        return circleRadius;
    }
}
