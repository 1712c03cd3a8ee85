package com.renlalio.trident.app.ui.widget.mpchart;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;

import java.util.List;

/**
 * Bar data whose x axis shows the hour labels, one under each bar; the full labels go unshown.
 */
public class BarChartData extends BarData {
    public BarChartData(List<String> allLabels, List<String> hourLabels, List<BarDataSet> dataSets) {
        super(dataSets);
        setXLabels(hourLabels);
    }
}
