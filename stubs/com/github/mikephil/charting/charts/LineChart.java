/* Stand-in for the chart library's LineChart, written from this app's callers: lines with points, tap selects the nearest point. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each set as a line through its entries in x order plus a circle per entry. A tap selects
 * the entry nearest to it within 24dp, or nothing.
 */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineData data = getData();
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLineWidth() > 0 && set.getEntryCount() > 0) {
                List<Entry> sorted = new ArrayList<>(set.getEntries());
                // Sorts a copy of the entries by x before drawing, whereas MPAndroidChart expects
                // the entries to be in x order already and does not sort them.
                sorted.sort((a, b) -> Float.compare(a.getX(), b.getX()));
                Path path = new Path();
                path.moveTo(toPxX(sorted.get(0).getX()), toPxY(sorted.get(0).getY()));
                for (Entry e : sorted) {
                    path.lineTo(toPxX(e.getX()), toPxY(e.getY()));
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getLineWidth());
                paint.setColor(set.getColor(0));
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntries().get(i);
                paint.setColor(set.getColor(i));
                canvas.drawCircle(toPxX(e.getX()), toPxY(e.getY()), set.getCircleRadius(), paint);
            }
        }
        if (highlighted != null && data.getDataSetByIndex(highlighted.getDataSetIndex()).isDrawHighlightIndicators()) {
            float x = toPxX(highlighted.getX());
            float y = toPxY(highlighted.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    @Override
    protected float labelX(int index, int count) {
        if (count == 1) {
            return content.centerX();
        }
        return content.left + index * content.width() / (count - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        // Only a finger lift is handled, as a tap. Unlike the library, drags and pinches neither
        // scroll nor zoom, and tapping the selected point again keeps it selected instead of
        // clearing it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    /** Highlights the entry nearest to the tap and tells the listener, or clears the highlight. */
    private void select(float tapX, float tapY) {
        LineData data = getData();
        Entry best = null;
        int bestSet = -1;
        // The 24dp reach is fixed here, while the library's default highlight distance is 500dp
        // and can be changed.
        float bestDistance = dp(24);
        if (data != null) {
            prepareScale();
            for (int s = 0; s < data.getDataSetCount(); s++) {
                for (Entry e : data.getDataSetByIndex(s).getEntries()) {
                    float distance = (float) Math.hypot(toPxX(e.getX()) - tapX, toPxY(e.getY()) - tapY);
                    if (distance <= bestDistance) {
                        best = e;
                        bestSet = s;
                        bestDistance = distance;
                    }
                }
            }
        }
        if (best == null) {
            highlighted = null;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlighted = new Highlight(best.getX(), best.getY(), toPxX(best.getX()), toPxY(best.getY()), bestSet);
        invalidate();
        if (listener != null) {
            listener.onValueSelected(best, highlighted);
        }
    }
}
