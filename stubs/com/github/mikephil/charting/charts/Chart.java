/* Stand-in for the chart library's Chart, written from this app's callers: base chart view with data, settings and value-to-pixel scale. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws its data scaled into a content area that leaves room for x labels below. Subclasses draw
 * the data itself and place the labels.
 */
public abstract class Chart<D extends ChartData<?>> extends ViewGroup {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The area the data is drawn in, set by prepareScale. */
    protected final RectF content = new RectF();
    protected Highlight highlighted;
    protected boolean touchEnabled = true;
    protected OnChartValueSelectedListener listener;

    private D data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    /** The zoom settings are only stored; nothing zooms. */
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean scaleEnabled = true;
    private Float fixedXMin;
    private Float fixedXMax;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /** Sets the data and drops any highlight, which belonged to the old data. */
    public void setData(D data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** The pixel, in this view's coordinates, where the value (x, y) is drawn. */
    public PointF getPixelForValues(float x, float y) {
        prepareScale();
        return new PointF(toPxX(x), toPxY(y));
    }

    /** Fixes the x range instead of using the data's. */
    public void setXAxisRange(float min, float max) {
        fixedXMin = min;
        fixedXMax = max;
    }

    /** Extra x range added on each side; bar charts use it to fit whole bars. */
    protected float xPadding() {
        return 0f;
    }

    /** Draws the data sets into the content area. */
    protected abstract void drawData(Canvas canvas);

    /** The pixel x of x label index out of count labels. */
    protected abstract float labelX(int index, int count);

    /** Sets the content area and the value ranges (fixed bounds, else the data's). */
    protected void prepareScale() {
        float side = dp(8);
        content.set(getPaddingLeft() + side, getPaddingTop() + side, getWidth() - getPaddingRight() - side,
                getHeight() - getPaddingBottom() - 3 * textPaint.getFontSpacing());
        xMin = (fixedXMin != null ? fixedXMin : data.getXMin()) - xPadding();
        xMax = (fixedXMax != null ? fixedXMax : data.getXMax()) + xPadding();
        yMin = Math.min(0f, data.getYMin());
        yMax = data.getYMax() * 1.1f;
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    protected float toPxX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    protected float toPxY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            child.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(noDataText, getWidth() / 2f, baseline, textPaint);
            return;
        }
        prepareScale();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, paint);
        }
        // Values outside a fixed x range are not drawn past the side margins.
        canvas.save();
        canvas.clipRect(content.left - dp(8), 0, content.right + dp(8), getHeight());
        drawData(canvas);
        canvas.restore();
        List<String> labels = data.getXLabels();
        if (labels != null) {
            float baseline = content.bottom + textPaint.getFontSpacing();
            for (int i = 0; i < labels.size(); i++) {
                // Centred on its x, but kept whole inside the chart.
                float half = textPaint.measureText(labels.get(i)) / 2;
                float x = Math.max(half, Math.min(labelX(i, labels.size()), getWidth() - half));
                canvas.drawText(labels.get(i), x, baseline, textPaint);
            }
        }
    }
}
