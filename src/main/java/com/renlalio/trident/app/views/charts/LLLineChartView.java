/*
 * A line chart view that hands its view model to ChartBuilder. With a model, ChartBuilder sets the
 * x range to the 24 hours before the end and sets the data; with null it clears the chart.
 */
package com.renlalio.trident.app.views.charts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The glucose line chart, drawn from a chart view model.
 */
public class LLLineChartView extends LineChart {
    public LLLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(@Nullable ChartViewModel viewModel) {
        ChartBuilder.Companion.applyViewModel(getContext(), this, viewModel);
    }
}
