/* Stand-in for the chart library's ChartData, written from this app's callers: the data sets of a chart and its x labels. */
package com.github.mikephil.charting.data;

import java.util.List;

/** All data sets of one chart, with optional x axis labels. */
public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;
    private List<String> xLabels;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int i) {
        return dataSets.get(i);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The set that holds this very entry object, or null. */
    public T getDataSetForEntry(Entry e) {
        for (T set : dataSets) {
            for (Entry entry : set.getEntries()) {
                if (entry == e) {
                    return set;
                }
            }
        }
        return null;
    }

    public void setXLabels(List<String> labels) {
        xLabels = labels;
    }

    /** The x labels, or null when none were set. */
    public List<String> getXLabels() {
        return xLabels;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    /** Min or max of x or y over all entries; 0 when there are no entries. */
    private float bound(boolean ofX, boolean max) {
        Float result = null;
        for (T set : dataSets) {
            for (Entry e : set.getEntries()) {
                float v = ofX ? e.getX() : e.getY();
                result = result == null ? v : (max ? Math.max(result, v) : Math.min(result, v));
            }
        }
        return result == null ? 0f : result;
    }
}
