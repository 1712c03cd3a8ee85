/*
 * Builds the glucose chart's data sets from its input and puts a chart view model on a chart.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import formatting.TimeFormatter
import glucose.GlucoseReading

class ChartBuilder {
    companion object {
        private const val HOURS_SHOWN = 24
        private const val READING_COLOR = 0xFF1E6FD9.toInt()
        private const val NOTE_COLOR = 0xFFE08A00.toInt()

        /**
         * One entry per reading carrying its ReadingEntry, and one entry per note time at the
         * bottom of the chart carrying a TextNoteEntry, or a NotesEntry where several notes share
         * that time. Alternative glucose screens colour each reading by its range: the user's
         * target range where user thresholds are on, else the standard one.
         */
        fun buildChartData(context: Context, input: ChartInput, isAltGlucoseScreensEnabled: Boolean): ChartDataBundle {
            val readingSet = LineDataSet(input.readings.map { Entry(it.xValue, it.reading.lcValue.toFloat(), it) }, "Readings")
            readingSet.setDrawHighlightIndicators(false)
            if (isAltGlucoseScreensEnabled) {
                readingSet.setColors(input.readings.map { rangeColor(it.reading.mgdl, input) })
            } else {
                readingSet.setColor(READING_COLOR)
            }
            val noteSet = LineDataSet(input.notes.groupBy { it.time }.map { (time, notes) ->
                Entry(input.xValue(time), 0f, if (notes.size == 1) TextNoteEntry(notes[0]) else NotesEntry(notes))
            }, "Notes")
            noteSet.lineWidth = 0f
            noteSet.circleRadius = 10f
            noteSet.setColor(NOTE_COLOR)
            val lineData = LineData(listOf(readingSet, noteSet))
            lineData.xLabels = (0..HOURS_SHOWN step input.markInterval.hours).map {
                TimeFormatter.formatTime(context, input.end.minusHours(HOURS_SHOWN - it).toLocalTime(), false)
            }
            return ChartDataBundle(readingSet, lineData, input)
        }

        /** Shows the last day before the chart's end; without a view model the chart is emptied. */
        fun applyViewModel(context: Context?, chart: LineChart, viewModel: ChartViewModel?) {
            if (viewModel == null) {
                chart.clear()
                return
            }
            chart.setXAxisRange(-HOURS_SHOWN.toFloat(), 0f)
            chart.setData(viewModel.dataBundle.lineData)
        }

        private fun rangeColor(mgdl: Int, input: ChartInput): Int {
            val low = if (input.useUserThresholds) input.targetRangeLow else GlucoseReading.STANDARD_RANGE_LOW
            val high = if (input.useUserThresholds) input.targetRangeHigh else GlucoseReading.STANDARD_RANGE_HIGH
            return if (mgdl < low) Color.RED else if (mgdl > high) 0xFFFF8C00.toInt() else 0xFF2E9E44.toInt()
        }
    }
}
