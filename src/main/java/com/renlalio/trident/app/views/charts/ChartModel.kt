/*
 * The data of the glucose chart: what it is built from (ChartInput), the data sets built from it
 * (ChartDataBundle) and the model a screen receives (ChartModel), with the objects that chart
 * entries carry; and the result types of the report charts (ChartResult).
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.renlalio.trident.app.database.Note
import glucose.GlucoseReading
import org.joda.time.DateTime
import org.joda.time.LocalDate
import units.GlucoseUnit

enum class MarkInterval(val hours: Int) {
    MARK_EVERY_3_HOURS(3),
}

/** Results charts every reading; the logbook only the scans. */
enum class ChartMode(val displayType: DisplayType) {
    RESULTS(DisplayType.ALL_READINGS),
    LOGBOOK(DisplayType.SCANS_ONLY);

    enum class DisplayType { ALL_READINGS, SCANS_ONLY }
}

/** Readings and notes up to the chart's end; x values are hours before the end. */
class ChartInput(
    val chartMode: ChartMode,
    val end: DateTime,
    val targetRangeLow: Int,
    val targetRangeHigh: Int,
    val highGlucoseThreshold: Int?,
    val lowGlucoseThreshold: Int?,
    val glucoseUnit: GlucoseUnit,
    val markInterval: MarkInterval,
    readings: List<GlucoseReading>,
    val notes: List<Note>,
    lastScan: GlucoseReading?,
    val useUserThresholds: Boolean,
) {
    val readings = readings.map { ReadingEntry(it, xValue(it.timestamp)) }
    val lastScanModel = lastScan?.let { ReadingEntry(it, xValue(it.timestamp)) }

    fun xValue(time: Long): Float = (time - end.millis) / 3_600_000f
}

class ReadingEntry(val reading: GlucoseReading, val xValue: Float)

/** Several notes written at the same time. */
class NotesEntry(val notes: List<Note>)

class TextNoteEntry(note: Note) {
    val noteText = note.text
    val noteTime = DateTime(note.time)
}

class NoteBalloonData(
    val notesEntry: NotesEntry,
    val highlight: Highlight,
    val chart: LineChart,
    val fragment: Fragment,
    val context: Context,
)

class ChartDataBundle(val readingDataSet: LineDataSet, val lineData: LineData, val input: ChartInput)

class ChartViewModel(val dataBundle: ChartDataBundle)

class ChartModel(val dataBundle: ChartDataBundle?, val reading: GlucoseReading?, val highlight: Highlight?, val highlightIndex: Int) {
    /** The number of distinct local days with readings. */
    val daysOfData = dataBundle?.input?.readings.orEmpty().map { LocalDate(it.reading.timestamp) }.distinct().size

    val chartViewModel get() = dataBundle?.let { ChartViewModel(it) }
}

class ChartResult<D, O>(val data: D?, val options: O?, val info: Any?)

class ChartSeries<P>(val points: List<P>)

class ChartPoint(val x: Float, val y: Float)

class ChartOptions(val xLabels: List<String>)

class DaysOfDataInfo(val text: String, val color: Int)
