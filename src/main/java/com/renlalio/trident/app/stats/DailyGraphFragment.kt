/*
 * The daily graph: the glucose line chart of the results.
 */
package com.renlalio.trident.app.stats

import com.freestylelibre3.app.nl.R
import com.renlalio.trident.app.views.charts.ChartMode

/**
 * Fills in only LLGlucoseChartFragment's hooks: the RESULTS chart mode, plus the layout, title,
 * icon and message resources of the daily graph.
 */
class DailyGraphFragment : LLGlucoseChartFragment() {
    override fun getLayoutResId() = R.layout.fragment_daily_graph
    override fun getChartMode() = ChartMode.RESULTS
    override fun getTitleResId() = R.string.daily_info_title
    override fun getIconResId() = R.drawable.ic_daily_graph
    override fun getMessageResId() = R.string.daily_info_message
}
