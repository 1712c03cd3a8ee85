package com.renlalio.trident.app.ui.widget.mpchart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import java.util.List;

/**
 * Bar data whose x axis shows the hour labels, one under each bar.
 */
public class BarChartData extends BarData {
    public final List<String> allLabels;

    public BarChartData(List<String> allLabels, List<String> hourLabels, List<BarDataSet> dataSets) {
        super(dataSets);
        this.allLabels = allLabels;
        setXLabels(hourLabels);
    }
}
