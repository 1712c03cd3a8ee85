/*
 * Daily patterns: the median mg/dL of the range's readings for each hour of the day.
 */
package com.renlalio.trident.app.stats

import android.graphics.Color
import com.freestylelibre3.app.nl.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.ui.stats.DataRequest
import com.renlalio.trident.app.ui.stats.ReportData
import com.renlalio.trident.app.views.charts.ChartOptions
import com.renlalio.trident.app.views.charts.ChartPoint
import com.renlalio.trident.app.views.charts.ChartResult
import com.renlalio.trident.app.views.charts.ChartSeries
import com.renlalio.trident.app.views.charts.DaysOfDataInfo
import formatting.TimeFormatter
import io.reactivex.Observable
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * Loads the range's readings in the device's zone, reduces them to one median point for each hour
 * that has readings, and draws those points as a line over a 0 to 24 hour axis.
 */
class DailyPatternsFragment : LLReportFragment() {
    override fun getLayoutResId() = R.layout.fragment_daily_patterns
    override fun getTitleResId() = R.string.daily_patterns_info_title
    override fun getHeaderResId() = R.string.daily_patterns_info_title
    override fun getMessageResId() = R.string.daily_patterns_info_message
    override fun getIconResId() = R.drawable.ic_daily_patterns

    /** No series where the range has no readings; the days of data are red when some are missing. */
    override fun createChartDataSource(chartTimeRange: ChartTimeRange): Observable<ChartResult<ChartSeries<ChartPoint>, ChartOptions>> {
        val context = requireContext().applicationContext
        // ZoneMode.LOCAL makes the hour grouping local, and DataRequest.READINGS has notes false,
        // so no notes are requested.
        return ReportData.load(dataManager, NotesManager, chartTimeRange, DataRequest.READINGS, ZoneMode.LOCAL).map { data ->
            val byHour = data.historicGlucoseReadings.groupBy { DateTime(it.timestamp).hourOfDay }
            // Hours without readings get no point. For example, readings of 120, 140 and 200 at 8
            // o'clock give the point (8, 140).
            val points = byHour.keys.sorted().map { hour -> ChartPoint(hour.toFloat(), median(byHour.getValue(hour).map { it.mgdl })) }
            // Counts the distinct local calendar days that have at least one reading. If this
            // count is below the requested days, the label turns red_dark.
            val days = data.historicGlucoseReadings.map { LocalDate(it.timestamp) }.distinct().size
            val requested = chartTimeRange.daysToLoad.days
            // Gives labels at hours 0, 6, 12, 18 and 24. The 24 becomes 0 through % 24, so the
            // first and last labels both show midnight.
            val labels = (0..24 step 6).map { TimeFormatter.formatTime(context, LocalTime.MIDNIGHT.plusHours(it % 24), true) }
            ChartResult(if (points.isEmpty()) null else ChartSeries(points), ChartOptions(labels),
                DaysOfDataInfo(context.getString(R.string.days_of_data, days, requested),
                    if (days < requested) context.getColor(R.color.red_dark) else Color.DKGRAY))
        }
    }

    override fun renderChart(result: ChartResult<ChartSeries<ChartPoint>, ChartOptions>) {
        val chart = requireView().findViewById<LineChart>(R.id.patterns_chart)!!
        val series = result.data
        // A null series means the range had no readings, and clear empties the chart instead of
        // leaving the earlier data.
        if (series == null) {
            chart.clear()
            return
        }
        chart.setXAxisRange(0f, 24f)
        chart.setData(LineData(listOf(LineDataSet(series.points.map { Entry(it.x, it.y) }, "Median"))).apply {
            xLabels = result.options?.xLabels
        })
    }

    private fun median(values: List<Int>): Float {
        val sorted = values.sorted()
        val middle = sorted.size / 2
        // An even count averages the two middle values, so [100, 120, 150, 170] gives (120 + 150)
        // / 2 = 135.0. Each hour group has at least one reading, so the list is never empty.
        return if (sorted.size % 2 == 1) sorted[middle].toFloat() else (sorted[middle - 1] + sorted[middle]) / 2f
    }
}
