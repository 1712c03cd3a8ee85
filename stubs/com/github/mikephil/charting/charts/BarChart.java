/* Stand-in for the chart library's BarChart, written from this app's callers: one bar per entry, labels under x = 0, 1, ... */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** Draws each entry as a bar from 0 to its value, 0.8 of the x step (1) wide, centred on its x. */
public class BarChart extends Chart<BarData> {
    private static final float BAR_WIDTH = 0.8f;

    private boolean highlightFullBar;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    /** When on, a light grey full-height bar is drawn behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        float zero = toPxY(0f);
        for (BarDataSet set : getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntries().get(i);
                float left = toPxX(e.getX() - BAR_WIDTH / 2);
                float right = toPxX(e.getX() + BAR_WIDTH / 2);
                if (drawBarShadow) {
                    paint.setColor(0xFFE0E0E0);
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                float top = toPxY(e.getY());
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), paint);
            }
        }
    }

    @Override
    protected float labelX(int index, int count) {
        return toPxX(index);
    }
}
