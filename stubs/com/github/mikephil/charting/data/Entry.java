/* Stand-in for the chart library's Entry, written from this app's callers: one (x, y) value with optional attached data. */
package com.github.mikephil.charting.data;

/** One value of a chart, with an optional object the app attaches to it. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
