/*
 * The launcher activity: three buttons switch between the chart screens, a selected reading is
 * shown above them, and a selected note group opens its balloon over the chart.
 */
package com.renlalio.trident.app

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.freestylelibre3.app.nl.R
import com.renlalio.trident.app.stats.AverageGlucoseFragment
import com.renlalio.trident.app.stats.DailyGraphFragment
import com.renlalio.trident.app.stats.DailyPatternsFragment
import com.renlalio.trident.app.stats.LLGlucoseChartFragment
import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.NoteBalloonFrame
import com.renlalio.trident.app.util.NoteBalloonModel
import com.renlalio.trident.app.views.charts.NoteBalloonData
import com.renlalio.trident.app.views.charts.NoteBalloonView
import formatting.TimeFormatter
import glucose.GlucoseReading
import org.joda.time.DateTime

/**
 * Receives the chart fragments' selection callbacks through ChartListener: a selected reading goes
 * into selected_reading, and a note group becomes a balloon in note_balloon_frame.
 */
class MainActivity : AppCompatActivity(), LLGlucoseChartFragment.ChartListener {
    /**
     * The frame is looked up again on each access, and the !! throws if the current layout has no
     * note_balloon_frame.
     */
    private val noteBalloonFrame get() = findViewById<NoteBalloonFrame>(R.id.note_balloon_frame)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.show_daily_graph)!!.setOnClickListener { show(DailyGraphFragment()) }
        findViewById<TextView>(R.id.show_average_glucose)!!.setOnClickListener { show(AverageGlucoseFragment()) }
        findViewById<TextView>(R.id.show_daily_patterns)!!.setOnClickListener { show(DailyPatternsFragment()) }
        // Runs only on a fresh start; after a recreation the fragment manager restores the chart
        // that was shown, and calling show here would replace it with a new daily graph.
        if (savedInstanceState == null) {
            show(DailyGraphFragment())
        }
    }

    /**
     * Clears the balloon and the selected reading before the swap, because both belong to the
     * chart that replace removes from chart_container.
     */
    private fun show(screen: Fragment) {
        noteBalloonFrame.setReferenceView(null)
        findViewById<TextView>(R.id.selected_reading)!!.text = ""
        supportFragmentManager.beginTransaction().replace(R.id.chart_container, screen).commit()
    }

    override fun onReadingSelected(reading: GlucoseReading, isScanGlucoseModel: Boolean) {
        // The timestamp is read as epoch milliseconds in the device's zone and cut down to its
        // time of day, so the date is not shown.
        val time = TimeFormatter.formatTime(this, DateTime(reading.timestamp).toLocalTime(), true)
        findViewById<TextView>(R.id.selected_reading)!!.text = getString(R.string.selected_reading, reading.mgdl, time)
    }

    override fun onNoteBalloonSelected(noteBalloonData: NoteBalloonData, isScanGlucoseModel: Boolean) {
        val notes = noteBalloonData.notesEntry.notes
        // The group's notes are joined one per line, and the balloon takes its time from the first
        // note; notes[0] throws if the group is empty.
        val model = NoteBalloonModel(notes.joinToString("\n") { it.text }, DateTime(notes[0].time), this)
        noteBalloonFrame.setReferenceView(NoteBalloonView(model, noteBalloonData.highlight, noteBalloonData.chart, this))
        // Raises the frame above its siblings so the balloon draws over the chart.
        noteBalloonFrame.bringToFront()
    }
}
