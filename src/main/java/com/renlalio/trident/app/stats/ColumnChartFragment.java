/*
 * Shows report data as a bar chart in the local time zone on top of ChartLoadingFragment.
 * Subclasses supply the bar entries, and updateChart wraps them in one data set. It colours that
 * set with a single colour, a per-entry list, or the default palette, and adds axis labels every
 * three hours. When there is data it shows the chart and enables sharing; otherwise it clears the
 * chart and shows the not-enough-data message. Touch and zoom are turned off in setupChart.
 */
package com.renlalio.trident.app.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.renlalio.trident.app.ui.stats.DataRequest;
import com.renlalio.trident.app.ui.stats.ReportData;
import com.renlalio.trident.app.ui.widget.mpchart.BarChartData;
import com.renlalio.trident.app.ui.widget.mpchart.ChartColors;
import com.freestylelibre3.app.nl.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import formatting.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public abstract class ColumnChartFragment extends ChartLoadingFragment implements OnChartValueSelectedListener {
    private static final String TAG = ColumnChartFragment.class.getName();

    protected BarChart columnChart;
    protected TextView chartSummary;

    /**
     * Every range and load for these charts uses ZoneMode.LOCAL.
     */
    protected ColumnChartFragment(DataRequest dataRequest) {
        super(dataRequest, ZoneMode.LOCAL);
    }

    /**
     * Runs from onResume, after onCreateView has bound columnChart, so the chart is configured
     * before data arrives.
     */
    @Override
    protected void setupChart() {
        columnChart.setOnChartValueSelectedListener(this);
        columnChart.setDrawGridBackground(false);

        columnChart.setHighlightFullBarEnabled(true);
        columnChart.setDrawBarShadow(false);

        columnChart.setTouchEnabled(false);

        columnChart.setPinchZoom(false);
        columnChart.setDoubleTapToZoomEnabled(false);
        columnChart.setScaleEnabled(false);
        columnChart.setNoDataText("");
    }

    @Override
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_stats_column_chart;
    }

    @Override
    public void onValueSelected(Entry value, Highlight highlight) {
        String.format("Value Selected: %f, xIndex: %f", value.getY(), value.getX());
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void updateChart(ReportData data) {

        List<BarEntry> chartDataEntries = createChartEntries(data);
        DataSet<BarEntry> barDataSet = new BarDataSet(chartDataEntries, "DataSet");

        // A single colour takes precedence, then the per-entry list, and the default palette
        // applies when both hooks return null.
        Integer color = getBarColor();
        if (color != null) {
            barDataSet.setColor(color);
        } else {
            List<Integer> colorList = getBarColors(chartDataEntries);
            if (colorList != null) {
                barDataSet.setColors(colorList);
            } else {
                barDataSet.setColors(ChartColors.getDefaultColors(getActivity()));
            }
        }

        List chartDataSets = new ArrayList<>();
        chartDataSets.add(barDataSet);

        // Two lists of eight labels each, for hours 0, 3, …, 21; the second uses the short format
        // except at midnight and noon.
        List<String> allAxisLabels = createAxisLabels(false);
        List<String> hoursAxisLabels = createAxisLabels(true);
        BarChartData chartData = new BarChartData(allAxisLabels, hoursAxisLabels, chartDataSets);

        columnChart.removeAllViews();

        // An empty result clears the chart and disables sharing; otherwise the data is set and
        // sharing is bound to this range.
        if (data.hasNoData()) {
            columnChart.clear();
            notEnoughData.setVisibility(View.VISIBLE);
            disableShare();
        } else {
            // INVISIBLE rather than GONE keeps the message's space in the layout.
            notEnoughData.setVisibility(View.INVISIBLE);
            columnChart.setData(chartData);
            enableShare(data.chartTime);
        }
        columnChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            columnChart = rootView.findViewById(R.id.column_chart);
            chartSummary = rootView.findViewById(R.id.bar_chart_glucose_range);
        }
        return rootView;
    }

    protected abstract List<BarEntry> createChartEntries(ReportData data);

    /**
     * With withLabels false every label uses the full format; with true only hours 0 and 12 do.
     */
    protected List<String> createAxisLabels(boolean withLabels) {

        List<String> axisLabels = new ArrayList<>();
        final int increment = 3;
        for (int i = 0; i < 24; i += increment) {

            boolean fullFormat = !withLabels || i == 0 || i == 12;
            String text = TimeFormatter.formatTime(getActivity(), LocalTime.MIDNIGHT.plusHours(i), fullFormat);
            axisLabels.add(text);
        }
        return axisLabels;
    }

    @Override
    public void onResume() {
        // super.onResume reruns setupChart and rebinds the streams, and the chart is then redrawn.
        super.onResume();
        if (columnChart != null) {
            columnChart.invalidate();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (columnChart != null) {
            columnChart.invalidate();
        }
    }

    /**
     * Subclass hooks for bar colours; returning null from both leaves the default palette in use.
     */
    @Nullable
    protected Integer getBarColor() {
        return null;
    }

    @Nullable
    protected List<Integer> getBarColors(List<BarEntry> entries) {
        return null;
    }
}
