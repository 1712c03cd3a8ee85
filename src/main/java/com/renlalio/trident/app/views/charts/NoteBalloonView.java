/*
 * Paints a rounded note balloon at the chart point picked by a highlight. Paints and sizes are
 * fixed in the constructor from the display density. Each onDraw maps the highlight's pixel
 * position from chart coordinates into this view's coordinates, measures the lines, and draws the
 * box and the text. The balloon is clamped to this view's bounds, so the view must cover the area
 * where it may appear.
 */
package com.renlalio.trident.app.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.renlalio.trident.app.util.NoteBalloonModel;

/**
 * Draws a note balloon (time above, each line of the note text below it) just above a highlighted
 * chart point.
 */
public class NoteBalloonView extends View {

    private final NoteBalloonModel model;
    private final Highlight highlight;
    private final LineChart chart;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float radius;

    public NoteBalloonView(NoteBalloonModel model, Highlight highlight, LineChart chart, Context context) {
        super(context);
        this.model = model;
        this.highlight = highlight;
        this.chart = chart;
        float density = context.getResources().getDisplayMetrics().density;
        // Padding of 8dp and a corner radius of 6dp; at density 2 these are 16px and 12px.
        padding = 8 * density;
        radius = 6 * density;
        fillPaint.setColor(Color.rgb(255, 249, 196));
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public NoteBalloonModel getModel() {
        return model;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] own = new int[2];
        int[] chartPos = new int[2];
        getLocationInWindow(own);
        chart.getLocationInWindow(chartPos);
        // Both positions are window coordinates, so the difference moves chart pixels into this
        // view. For example, x 100 in a chart at window x 40, drawn by a view at window x 0, lands
        // at 140.
        float pointX = highlight.getXPx() + chartPos[0] - own[0];
        float pointY = highlight.getYPx() + chartPos[1] - own[1];

        // The -1 limit keeps trailing empty strings, so text ending in a newline still gets a
        // blank row. A null text gives two lines: the time and one empty line.
        String[] lines = (model.getTimeText() + "\n" + (model.getText() == null ? "" : model.getText())).split("\n", -1);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        float width = textWidth + 2 * padding;
        float height = lines.length * lineHeight + 2 * padding;

        // Centred above the point, then kept inside the view.
        float left = Math.max(0, Math.min(pointX - width / 2, getWidth() - width));
        // The top sits one padding above the point. If the view is shorter than the box, the max
        // with 0 wins, so the box is pinned to the top edge and overflows below.
        float top = Math.max(0, Math.min(pointY - height - padding, getHeight() - height));
        RectF rect = new RectF(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        for (int i = 0; i < lines.length; i++) {
            // The ascent is negative, so subtracting it puts each baseline one ascent below the
            // line's top and the glyphs start at the padded edge.
            canvas.drawText(lines[i], left + padding, top + padding + i * lineHeight - fm.ascent, textPaint);
        }
    }
}
